/*
 * Shows one message in full, titled with its first characters, and offers Send Via Text, Back and
 * Exit. Send opens a new text-sending form for this message with this form as its return screen.
 * Back returns to the displayable passed in, and Exit clears the screen and runs the MIDlet's exit
 * sequence.
 */
package com.solvono.mymessagebox.gui.lite;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

/**
 * My Message Box single message display form.
 */
public class PlainMessageForm
        extends Form
        implements CommandListener {

    private MyMessageBoxLite lite = null;
    private Displayable returnTo = null;
    private String message = null;
    private Command backCommand = null, sendCommand = null, exitCommand = null;

    public PlainMessageForm(final MyMessageBoxLite mmblite, final Displayable retuenTo, final String message) {
        // The message must not be null. Example: a 20-character message gives its first 15
        // characters plus "..." as the title, and a 10-character one appears whole, followed by
        // "...".
        super("Message - "+(message.length() > 15 ? message.substring(0,15) : message)+"...", new Item[] {new StringItem(null, message)});
        lite = mmblite;
        this.returnTo = retuenTo;
        this.message = message;
        if(sendCommand == null){
           sendCommand = new Command("Send Via Text", Command.SCREEN, 2);
        }
        this.addCommand(sendCommand);
        if(backCommand == null) {
            backCommand = new Command("Back", Command.BACK, 1);
        }
        this.addCommand(backCommand);
        if(exitCommand == null){
           exitCommand = new Command("Exit", Command.EXIT, 4);
        }
        this.addCommand(exitCommand);
        this.setCommandListener(this);
    }

    public void commandAction(Command cmd, Displayable dp) {
        if(dp == this){
            if(cmd == sendCommand){
                // A new sending form is built for each send, with this form as its return screen.
                lite.switchDisplayable(null, new PlainSmsSendText(lite, this, message));
            } else if(cmd == backCommand){
                lite.switchDisplayable(null, returnTo);
            } else if(cmd == exitCommand){
                lite.switchDisplayable(null, null);
                lite.exitMIDlet();
            }
        }
    }

}//end PlainMessageForm
