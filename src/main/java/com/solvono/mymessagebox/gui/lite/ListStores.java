package com.solvono.mymessagebox.gui.lite;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * MIDlet that shows the names of this suite's record stores on one form, with only an Exit
 * command.
 */
public class ListStores
        extends MIDlet implements CommandListener {

    private boolean paused = false;
    private Command exitCommand;
    private Form form;
    private StringItem helloItem;

    public ListStores() {
    }

    public void startMIDlet() {
        switchDisplayable(null, getForm());
    }

    /**
     * Resumes a paused midlet.
     */
    public void resumeMIDlet() {
    }

    /**
     * Switch display to the specified displayable. The alert is used as a modal Alert message to the user.
     *
     * @param alert   pass an alert if a nonmodal dialog or messagebox should be shown before switching the display
     * @param nextDisplayable the Displayable to be set
     */
    public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
        Display display = getDisplay();
        // Without an alert the next screen is shown at once. With one, the alert is shown first
        // and nextDisplayable follows when it is dismissed.
        if (alert == null) {
            display.setCurrent(nextDisplayable);
        } else {
            display.setCurrent(alert, nextDisplayable);
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        // Only Exit from this form is acted on. Any other command or screen is ignored.
        if (displayable == form) {
            if (command == exitCommand) {
                exitMIDlet();
            }
        }
    }

    /**
     * Returns an initiliazed instance of exitCommand component.
     * @return the initialized component instance
     */
    public Command getExitCommand() {
        if (exitCommand == null) {
            exitCommand = new Command("Exit", Command.EXIT, 0);
        }
        return exitCommand;
    }

    /**
     * Returns an initiliazed instance of form component.
     * @return the initialized component instance
     */
    public Form getForm() {
        if (form == null) {
            form = new Form("Welcome", new Item[] {getStringItem()});
            String recordStores[];
            // MIDP returns null, not an empty array, when the suite has no record stores. In that
            // case the form shows "Possibly Empty".
            if ((recordStores = RecordStore.listRecordStores()) != null) {
                for (int i=0; i<recordStores.length; i++) {
                    // Each name goes in angle brackets, so a store named msgs shows as <msgs>.
                    form.append("<"+recordStores[i]+">");
                }
            } else {
                form.append("Possibly Empty");
            }
            form.addCommand(getExitCommand());
            form.setCommandListener(this);
        }
        return form;
    }

    /**
     * Returns an initiliazed instance of helloItem component.
     * @return the initialized component instance
     */
    public StringItem getStringItem() {
        if (helloItem == null) {
            helloItem = new StringItem("Hello", "Hello, World!");
        }
        return helloItem;
    }

    /**
     * Returns the display instance.
     * @return the display instance.
     */
    public Display getDisplay () {
        return Display.getDisplay(this);
    }

    /**
     * Exits MIDlet.
     */
    public void exitMIDlet() {
        // notifyDestroyed does not call destroyApp itself, so it is called here first.
        switchDisplayable(null, null);
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * Called when MIDlet is started.
     */
    public void startApp() {
        // startApp runs both at first launch and after a pause. The form is built only on the
        // first call; resuming leaves the screen as it was.
        if (paused) {
            resumeMIDlet();
        } else {
            startMIDlet();
        }
        paused = false;
    }

    /**
     * Called when MIDlet is paused.
     */
    public void pauseApp() {
        paused = true;
    }

    /**
     * Called to signal the MIDlet to terminate.
     */
    public void destroyApp(boolean unconditional) {
    }
}//end ListStores
