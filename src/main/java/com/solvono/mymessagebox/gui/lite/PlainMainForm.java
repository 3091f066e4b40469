/*
 * Main menu form that works in one of two command modes. The country-code mode shows an entry
 * field with I Agree and Exit; the full mode offers About, List Messages, Update, Change Country
 * Code and Exit. Agreeing saves the typed code through the MIDlet, removes the field and switches
 * to full mode, while a failed save keeps the field and shows the error as its label. Commands are
 * created on first use and matched by identity in commandAction, which opens the message list, an
 * about form or a new update form on its own thread, or exits.
 */
package com.solvono.mymessagebox.gui.lite;

import com.solvono.mymessagebox.internal.util.InvalidFormatException;
import com.solvono.mymessagebox.internal.util.MessageBoxUtils;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStoreException;

import net.sf.microlog.core.Logger;
import net.sf.microlog.core.LoggerFactory;

/**
 * MyMessageBoxLite Main Form Display.
 */
public final class PlainMainForm extends Form
                                 implements CommandListener {

    private static final Logger logger = LoggerFactory.getLogger(PlainMainForm.class);
    /**
     * Reused between visits unless the utils report an update not yet taken in by the GUI.
     */
    private PlainMessageListForm messageListForm = null;
    private MyMessageBoxLite lite = null;
    private StringItem welcomeItem = null;
    private Command listCommand = null;
    private Command updateCommand = null;
    private Command aboutCommand = null;
    private Command changeCountryCommand = null;
    private Command exitCommand = null;
    private Command agreeCommand = null;
    private TextField countryCodeField = null;
    /**
     * Position of the country-code field returned by append; -1 until the field is shown, then
     * used to delete it after a successful agree.
     */
    private int countryCodeIndex = -1;

    /**
     * Create MyMessageBoxLite Top Level/Main Form.
     *
     * @param mmblite Instance of MyMessageBoxLite MIDLet Object
     * @param askCountryCode whether to ask for the country code first
     */
    public PlainMainForm(final MyMessageBoxLite mmblite, final boolean askCountryCode) {
        super("Message Box");

        //build this form static components
        if(welcomeItem == null) {
            welcomeItem = new StringItem("Welcome!\n", "Our Message: Plant a tree, spread greenery!");
        }
        // Appended before any field, so the welcome text stays the first item.
        this.append(welcomeItem);

        this.lite = mmblite;
        // Chosen by the caller from the message store's initialization result.
        if(askCountryCode) {
            countryCodeChangeDisplay();
        } else {
            addFullSetOfCommands();
        }
        // The listener is set after the commands in both modes.
        this.setCommandListener(this);
    }

    public final void addFullSetOfCommands() {
        // Clearing first means that coming from country-code mode does not leave I Agree behind.
        removeAllCommands();
        this.addCommand(getAboutCommand());
        this.addCommand(getSmsListFormCommand());
        this.addCommand(getUpdateCommand());
        // Passing true rebuilds the label with the code just saved; before any save it reads
        // "Change Country Code (None)".
        this.addCommand(getChangeCountryCodeCommand(true));
        this.addCommand(getExitCommand());
    }

    public final void countryCodeChangeDisplay() {
        removeAllCommands();
        // A new field is built each time, labelled with the current code, and its index is kept
        // for the later delete.
        countryCodeIndex = this.append(getCountryCodeEditTF(true));
        this.addCommand( getExitCommand());
        this.addCommand( getAgreeCommand());
    }

    /**
     * As in MIDP, a null command is ignored; MicroEmulator's Form would throw on it.
     */
    public final void removeCommand(final Command cmd) {
        // Commands that were never created are still null, so removeAllCommands can run in either
        // mode.
        if(cmd != null) {
            super.removeCommand(cmd);
        }
    }

    public final void removeAllCommands() {
        // Removes all six commands, whichever mode added them.
        this.removeCommand(aboutCommand);
        this.removeCommand(listCommand);
        this.removeCommand(updateCommand);
        this.removeCommand(exitCommand);
        this.removeCommand(agreeCommand);
        this.removeCommand(changeCountryCommand);
    }

    private PlainMessageListForm getMessageListForm() {
        try {
            // The form is rebuilt when it is absent or when the utils report false; any exception
            // is logged and the old value, which may be null, is returned.
            if(this.messageListForm == null
                    || !lite.getSmsBoxUtils().updateConsumedByGUI()) {
                messageListForm = new PlainMessageListForm(lite, this);
            }
        } catch (Exception e){
            logger.warn(e);
        }
        return messageListForm;
    }

    public final Command getAgreeCommand() {
        if(agreeCommand == null) {
            agreeCommand = new Command("I Agree", Command.OK, 0);
        }
        return agreeCommand;
    }

    public final Command getSmsListFormCommand() {
        if(listCommand == null){
           listCommand = new Command("List Messages", Command.OK, 1);
        }
        return listCommand;
    }

    public final Command getUpdateCommand() {
        if(updateCommand == null){
           updateCommand = new Command("Update Message Dictionary", Command.SCREEN, 2);
        }
        return updateCommand;
    }

    public final Command getAboutCommand() {
        if(aboutCommand == null){
           aboutCommand = new Command("About", Command.HELP, 3);
        }
        return aboutCommand;
    }

    public final Command getChangeCountryCodeCommand(final boolean forceNew) {
        // A true argument always replaces the command, so its label picks up the current country
        // code.
        if(changeCountryCommand == null || forceNew) {
           changeCountryCommand = new Command("Change Country Code ("+lite.getCountryCode()+")", Command.SCREEN, 4);
        }
        return changeCountryCommand;
    }

    public final Command getExitCommand() {
        if(exitCommand == null){
           exitCommand = new Command("Exit", Command.EXIT, 5);
        }
        return exitCommand;
    }

    public final TextField getCountryCodeEditTF(final boolean updateLabel) {
        if(countryCodeField == null || updateLabel) {
            // The field accepts at most 4 characters of any kind, and its label embeds the current
            // code and the agreement text.
            countryCodeField = new TextField("\nEnter Country Code (Current is="+lite.getCountryCode()+"):\n\n<<<"+MessageBoxUtils.AGREEMENT+">>>\n", "", 4, TextField.ANY);
        }
        return countryCodeField;
    }

    public final PlainDictionaryUpdatingActionForm getPlainDictionaryUpdatingActionForm() {
        // A new form per update, so its flags start fresh; both the error and the success paths
        // return to this main form.
        return new PlainDictionaryUpdatingActionForm(lite, this, this);
    }

    public final void commandAction(Command cmd, Displayable dp) {
        if(dp == this){
            if(cmd == listCommand){
                PlainMessageListForm listForm = getMessageListForm();
                // A null list means it could not be built; an error alert is shown and the user
                // stays on this form.
                if(listForm == null) {
                    // The list could not be built; say so and stay on this form.
                    Alert listAlert = new Alert("Error Encountered", "The messages could not be read. Please exit the application, and report this error for fix.", null, AlertType.ERROR);
                    listAlert.setTimeout(Alert.FOREVER);
                    lite.switchDisplayable(listAlert, this);
                } else {
                    lite.switchDisplayable(null, listForm);
                }
                return;
            } else if(cmd == updateCommand){
                PlainDictionaryUpdatingActionForm updateForm = getPlainDictionaryUpdatingActionForm();
                // The update thread starts before the display switches to the updating form.
                Thread updateThread = new Thread(updateForm);
                updateThread.start();
                lite.switchDisplayable(null, updateForm);
                return;
            } else if(cmd == aboutCommand){
                lite.switchDisplayable(null, PlainAboutForm.create(lite, this));
                return;
            } else if(cmd == changeCountryCommand){
                // Re-enters country-code mode, which appends a new entry field and replaces the
                // commands.
                countryCodeChangeDisplay();
                this.setCommandListener(this);
                return;
            } else if(cmd == exitCommand){
                // The screen is cleared before the MIDlet runs its exit sequence.
                lite.switchDisplayable(null, null);
                lite.exit();
                return;
            } else if(cmd == agreeCommand){
                try {
                    // A false argument reuses the displayed field, so the text the user typed is
                    // what gets saved.
                    lite.saveCountryCode(getCountryCodeEditTF(false).getString());
                    // The field is removed only after the save succeeds, so a failed save leaves
                    // it in place for another try.
                    this.delete(countryCodeIndex);
                    this.addFullSetOfCommands();
                    this.setCommandListener(this);
                } catch (RecordStoreException e) {
                    // The error message replaces the field's label, which keeps country-code mode
                    // active.
                    getCountryCodeEditTF(false).setLabel(e.getMessage());
                } catch (InvalidFormatException e) {
                    getCountryCodeEditTF(false).setLabel(e.getMessage());
                }
                return;
            }
        }//end if
    }//end commandAction

}//end PlainMainForm
