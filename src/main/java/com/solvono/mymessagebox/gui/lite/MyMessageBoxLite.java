/*
 * The MIDlet entry point: it owns the shared MessageBoxUtils and the one main form, and every
 * screen change goes through switchDisplayable. On the first startApp it initializes the message
 * store, and that result decides whether the main form asks for a country code first. On a
 * startApp that follows pauseApp it only stops the animation of a sending form if one is showing.
 * exitMIDlet cleans the message store, shuts the logger down and then signals destruction, in that
 * order. Forms reach shared state through getSmsBoxUtils, getCountryCode and saveCountryCode.
 */
package com.solvono.mymessagebox.gui.lite;

import com.solvono.mymessagebox.internal.util.InvalidFormatException;
import com.solvono.mymessagebox.internal.util.MessageBoxUtils;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

import net.sf.microlog.core.Logger;
import net.sf.microlog.core.LoggerFactory;
import net.sf.microlog.core.PropertyConfigurator;

/**
 * MyMessageBoxLite main MIDlet class, centralized place
 * to look for persistence & sequence control.
 */
public final class MyMessageBoxLite 
        extends MIDlet {

    private static final Logger logger = LoggerFactory.getLogger(MyMessageBoxLite.class);
    private MessageBoxUtils messageBoxUtils = null;
    /**
     * Set by pauseApp and cleared at the end of startApp, so startApp can tell a resume from the
     * first start.
     */
    private boolean resuming = false;
    /**
     * Built once; later calls to getMainForm return it unchanged and ignore their askCountryCode
     * argument.
     */
    private PlainMainForm mainForm = null;


    public MyMessageBoxLite() {
        // Logging is configured before the first debug call, so the constructor's own messages
        // already follow that configuration.
        PropertyConfigurator.configure();
        logger.debug("Entered constructor");
        messageBoxUtils = new MessageBoxUtils();
        logger.debug("Leaving constructor");
    }

    /**
     * The flag passed on the first call wins, because the form is built only while mainForm is
     * null.
     */
    private PlainMainForm getMainForm(final boolean askCountryCode) {
        if(mainForm == null) {
            mainForm = new PlainMainForm(this, askCountryCode);
        }
        return mainForm;
    }

    public final void startApp() {
        logger.debug("Entered startApp()");
        try {
            // On resume the current screen is kept; only a sending form showing at pause time has
            // its animation stopped.
            if(resuming == true) {
                Displayable currentForm = Display.getDisplay(this).getCurrent();
                if(currentForm instanceof PlainSmsSendingActionForm) {
                    ((PlainSmsSendingActionForm)currentForm).forceStopAnimation();
                }
                logger.debug("Entered resumeMIDlet()");
            } else {

                // If initialization fails, the main form is still shown, without the country-code
                // step, behind an error alert that stays until the user dismisses it.
                try {
                    logger.debug("Entered initialize()");
                    // When true, the main form asks for a country code before offering the other
                    // commands.
                    boolean askCountryCode = messageBoxUtils.initializeMessageStore();
                    switchDisplayable(null, getMainForm(askCountryCode));
                    logger.debug("Leaving initialize()");
                } catch (IOException ioex) {
                    ioex.printStackTrace();
                    Alert initAlert = new Alert("Alert:init", ioex.toString(), null, AlertType.ERROR);
                    initAlert.setTimeout(Alert.FOREVER);
                    switchDisplayable(initAlert, getMainForm(false));
                } catch (Throwable th) {
                    th.printStackTrace();
                    // Throwable also catches Errors, so an Error during initialization ends on the
                    // same alert path as an IOException.
                    Alert initAlert = new Alert("Alert:init", th.toString()+". Please exit the application, and report this error for fix.", null, AlertType.ERROR);
                    initAlert.setTimeout(Alert.FOREVER);
                    switchDisplayable(initAlert, getMainForm(false));
                }

                logger.debug("Entered startMIDlet()");
            }
            // Reached after either branch; if an exception escapes to the outer catch first,
            // resuming keeps its old value and is only logged.
            resuming = false;
        } catch(Exception e) {
            logger.debug(e, e);
        } catch(Error e) {
            logger.debug(e, e);
        }
        logger.debug("Leaving startApp()");
    }

    public final void pauseApp() {
        logger.debug("Entered pauseApp()");
        resuming = true;
        logger.debug("Entered pauseMIDlet()");
    }

    public final void destroyApp(boolean unconditional) {
        logger.debug("Entered destroyApp()");
    }

    /**
     * A null alert shows nextDisplayable directly; otherwise the alert is shown first and
     * nextDisplayable follows when it is dismissed. A null nextDisplayable is passed on unchanged,
     * which callers use to clear the screen before exiting.
     */
    public final void switchDisplayable(final Alert alert, final Displayable nextDisplayable) {
        logger.debug("Entered switchDisplayable()");
        logger.debug("Alert:"+((alert == null) ? null : alert.getTitle()));
        logger.debug("Displayable:"+((nextDisplayable == null) ? null : nextDisplayable.getTitle()));
        Display display = Display.getDisplay(this);
        if(alert == null) {
            display.setCurrent(nextDisplayable);
        } else {
            display.setCurrent(alert, nextDisplayable);
        }
        logger.debug("Leaving switchDisplayable()");
    }


    public final void exitMIDlet() {
        logger.debug("Entered exitMIDlet()");
        try {
            // A failure while cleaning the message store is printed and does not stop the rest of
            // the exit sequence.
            this.getSmsBoxUtils().getMessageStore().doClean();
        } catch (Exception qiex) {
            qiex.printStackTrace();
        }
        destroyApp(true);
        logger.debug("Shutting down Logger");
        // The logger shuts down before notifyDestroyed, so no logging should follow this line.
        LoggerFactory.shutdown();
        notifyDestroyed();
    }

    public final MessageBoxUtils getSmsBoxUtils() {
        return messageBoxUtils;
    }

    public final String getCountryCode() {
        String currCC = this.messageBoxUtils.getCountryCode();
        // "None" stands in when no code is saved, and the main form puts this text into its
        // command and field labels.
        return (currCC==null) ? "None" : currCC;
    }

    public final void exit() {
        exitMIDlet();
    }

    /**
     * Store and format errors propagate to the caller, which shows the message in place of the
     * entry field's label.
     */
    final void saveCountryCode(final String code) throws RecordStoreException, InvalidFormatException {
        messageBoxUtils.saveCountryCode(code);
    }

}//end MyMessageBoxLite
