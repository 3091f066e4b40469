package com.solvono.mymessagebox.gui.lite;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * My Message Box form that asks for the phone number to send a message to as a text message.
 */
public class PlainSmsSendText
        extends Form
        implements CommandListener {

    private MyMessageBoxLite lite = null;
    private Displayable returnTo = null;
    private String message = null;
    private TextField numberField = null;
    private Command sendCommand = null, backCommand = null, exitCommand = null;

    public PlainSmsSendText(final MyMessageBoxLite mmblite, final Displayable returnTo, final String message) {
        super("Send Via Text", new Item[] {new StringItem(null, message)});
        this.lite = mmblite;
        this.returnTo = returnTo;
        this.message = message;
        // The stored country code goes before the number.
        numberField = new TextField("\nPhone Number (+"+mmblite.getCountryCode()+"):", "", 20, TextField.PHONENUMBER);
        this.append(numberField);
        sendCommand = new Command("Send", Command.OK, 1);
        this.addCommand(sendCommand);
        backCommand = new Command("Back", Command.BACK, 2);
        this.addCommand(backCommand);
        exitCommand = new Command("Exit", Command.EXIT, 3);
        this.addCommand(exitCommand);
        this.setCommandListener(this);
    }

    public void commandAction(Command cmd, Displayable dp) {
        if(dp == this){
            if(cmd == sendCommand){
                if(numberField.getString().length() == 0) {
                    Alert emptyAlert = new Alert("Error", "Please enter the phone number to send the message to.", null, AlertType.ERROR);
                    emptyAlert.setTimeout(Alert.FOREVER);
                    lite.switchDisplayable(emptyAlert, this);
                    return;
                }
                // The sending form returns here on a failure and to the message form on success.
                final PlainSmsSendingActionForm sendingForm = new PlainSmsSendingActionForm(lite, this, returnTo, message, numberField.getString());
                lite.switchDisplayable(null, sendingForm);
                // The display shows the form from its event queue. The message is sent on its own
                // thread, started from that queue after the form shows, so the outcome alert
                // comes after the form and commandAction returns at once.
                Display.getDisplay(lite).callSerially(new Runnable() {
                    public void run() {
                        new Thread(sendingForm).start();
                    }
                });
            } else if(cmd == backCommand){
                lite.switchDisplayable(null, returnTo);
            } else if(cmd == exitCommand){
                // The display is cleared before the MIDlet exits.
                lite.switchDisplayable(null, null);
                lite.exitMIDlet();
            }
        }
    }

}//end PlainSmsSendText
