package com.solvono.mymessagebox.gui.lite;

import com.solvono.mymessagebox.internal.util.AppProperties;
import com.solvono.mymessagebox.internal.util.MessageBoxUtils;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import net.sf.microlog.core.Logger;
import net.sf.microlog.core.LoggerFactory;

/**
 * My Message Box About Form.
 */
public class PlainAboutForm
        extends Form
        implements CommandListener {

    private static final Logger logger = LoggerFactory.getLogger(PlainAboutForm.class);
    private MyMessageBoxLite lite = null;
    /**
     * The screen that Back returns to; it is given by the caller and never changed.
     */
    private Form previousForm = null;
    private Command backCommand = null;

    private PlainAboutForm(final MyMessageBoxLite mmblite, final Form prevForm) {
        super("About MyMessageBox");
        this.lite = mmblite;
        this.previousForm = prevForm;
        // A failed icon load gives a null image here, which leaves the image item empty instead of
        // failing the form.
        this.append(new ImageItem(null, loadAboutIcon(), ImageItem.LAYOUT_CENTER, null));
        StringItem about = new StringItem(null, ""+MessageBoxUtils.COPYRIGHT
                                             +"\n"+"\n"
                                             +MessageBoxUtils.DISCLAIMER
                                             );
        about.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // Starting on a new line keeps the text below the centred icon.
        about.setLayout(Item.LAYOUT_NEWLINE_BEFORE);
        this.append(about);
        if(this.backCommand == null) {
            // Each form gets its own Back command, which commandAction compares by identity.
            this.backCommand = new Command("Back", Command.BACK, 0);
        }
        this.addCommand(this.backCommand);
        this.setCommandListener(this);
    }

    static PlainAboutForm create(final MyMessageBoxLite mmblite, final Form prevForm) {
        return new PlainAboutForm(mmblite, prevForm);
    }

    /**
     * Any exception while loading is logged as a warning, and null is returned.
     */
    private static Image loadAboutIcon() {
        Image icon = null;
        try {
            icon = Image.createImage(AppProperties.getAboutIcon());
        } catch (Exception ex) {
            logger.warn(ex);
        }
        return icon;
    }


    /**
     * Only Back on this form is handled; it switches straight back to the previous form.
     */
    public void commandAction(Command cmd, Displayable dp) {
        logger.debug("commandAction() called");
        if(dp == this) {
            if(cmd == this.backCommand) {
                this.lite.switchDisplayable(null, this.previousForm);
            }
        }
    }


}//end PlainAboutForm
