/*
 * Lists every stored message in an exclusive choice group filled once, in the constructor, from
 * the message store. Open hands the selected text to a PlainMessageForm that comes back to this
 * same list, and Back shows the main form again.
 */
package com.solvono.mymessagebox.gui.lite;

import java.io.IOException;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStoreException;

/**
 * My Message Box message list form: every message of the store, to pick one and open it.
 */
public class PlainMessageListForm
        extends Form
        implements CommandListener {

    private MyMessageBoxLite lite = null;
    private PlainMainForm mainForm = null;
    /**
     * Snapshot of the store taken at construction; its indices match the choice group's, so
     * messages added later appear only in a newly built list.
     */
    private String[] messages = null;
    private ChoiceGroup messageGroup = null;
    private Command openCommand = null, backCommand = null;

    public PlainMessageListForm(final MyMessageBoxLite mmblite, final PlainMainForm mainForm) throws RecordStoreException, IOException {
        super("Message List");
        this.lite = mmblite;
        this.mainForm = mainForm;
        // Reading the messages here also marks any messages added by an update as shown by the
        // list.
        this.messages = mmblite.getSmsBoxUtils().getMessageStore().getMessages();
        messageGroup = new ChoiceGroup(null, Choice.EXCLUSIVE, messages, null);
        this.append(messageGroup);
        openCommand = new Command("Open", Command.ITEM, 1);
        this.addCommand(openCommand);
        backCommand = new Command("Back", Command.BACK, 2);
        this.addCommand(backCommand);
        this.setCommandListener(this);
    }

    public void commandAction(Command cmd, Displayable dp) {
        // Commands from any other displayable are ignored.
        if(dp == this){
            if(cmd == openCommand){
                // The message form returns to this list.
                lite.switchDisplayable(null, new PlainMessageForm(lite, this, messages[messageGroup.getSelectedIndex()]));
            } else if(cmd == backCommand){
                lite.switchDisplayable(null, mainForm);
            }
        }
    }

}//end PlainMessageListForm
