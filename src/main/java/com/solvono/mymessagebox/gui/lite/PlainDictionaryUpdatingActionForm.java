/*
 * Runnable form that performs the message dictionary update on whatever thread runs it, while a
 * separate DictionaryUpdateAnimation thread animates this form. run asks the shared update handler
 * whether an update exists and performs it, cleans the handler in every case, then replaces this
 * form with an alert followed by the success or the error screen. The volatile flags are written
 * on the update thread and may be read from other threads: active is cleared when the work ends,
 * and forceStopAnimation sets animationStopped. The static accessors expose the logger and the
 * handler that run fetched.
 */
package com.solvono.mymessagebox.gui.lite;

import com.solvono.mymessagebox.internal.util.InvalidFormatException;
import com.solvono.mymessagebox.internal.util.MessageDictionaryUpdateHandler;
import com.solvono.mymessagebox.internal.util.UpdateUnavailableException;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import net.sf.microlog.core.Logger;
import net.sf.microlog.core.LoggerFactory;

/**
 * Form shown while the message dictionary update runs.
 */
public class PlainDictionaryUpdatingActionForm
        extends Form
        implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger(PlainDictionaryUpdatingActionForm.class);
    private MyMessageBoxLite lite = null;
    /**
     * After an error the error screen is shown; after a success or when no update exists, the
     * success screen is shown.
     */
    private Displayable errorReturnDisplayable = null, successDisplayable = null;
    private DictionaryUpdateAnimation animation = null;
    /**
     * Volatile, so a write on the update thread is visible to other threads without locking.
     */
    volatile boolean active = true;
    volatile boolean animationStopped = false;
    private MessageDictionaryUpdateHandler updateHandler = null;
    /**
     * Set just before doUpdate and only when an update is available.
     */
    volatile boolean updateStarted = false;

    /**
     * The constructor does no work; the update starts only when run is called, and PlainMainForm
     * calls it on its own thread.
     */
    PlainDictionaryUpdatingActionForm(final MyMessageBoxLite mmblite, final Displayable errorReturnDisplay, final Displayable completionDisplay) {
        super("Updating...");
        this.lite = mmblite;
        this.errorReturnDisplayable = errorReturnDisplay;
        this.successDisplayable = completionDisplay;
    }

    public void run() {
        logger.debug("Entered run()");
        // The animation starts before the server check, so the screen shows progress at once.
        animation = new DictionaryUpdateAnimation(this, this);
        new Thread(animation).start();
        
        // Starts as true so that every exception path reports a failure; it is cleared only after
        // doUpdate returns normally.
        boolean updateFailed = true;
        String errorDisplayString = null;

        updateHandler = this.lite.getSmsBoxUtils().getMessageDisctionaryUpdateHandler();
        try {
            if(updateHandler.isUpdateAvailabile()) {
                updateStarted = true;
                updateHandler.doUpdate();
                updateFailed = false;
            } else {
                // Even on this early return the finally block still runs, so doClean is called
                // before run exits.
                this.active = false;
                Alert noUpdateAlert = new Alert("Alert",
                                                 "No update done. Message dictionary is already in sync with latest updates.",
                                                  null,
                                                   AlertType.INFO);
                noUpdateAlert.setTimeout(Alert.FOREVER);
                lite.switchDisplayable(noUpdateAlert, successDisplayable);
                logger.debug("No Update Available");
                logger.debug("returning from run() early");
                return;
            }
        } catch (SecurityException e) {
            logger.error(e);
            errorDisplayString = "Perission denied to perform the operation. If problem persists, please reinstall the application to reset the permissions.";
        } catch (IOException e) {
            logger.error(e);
            errorDisplayString = "Update Server is unavailable or not reachable. Please check internet settings.";
        } catch (UpdateUnavailableException e) {
            logger.error(e);
            errorDisplayString = "No update done. Message dictionary is already in sync with latest updates.";
        } catch (InvalidFormatException e) {
            logger.error(e);
            errorDisplayString = "Update Server is experiencing issues. Please try after some time. If issue persists, please let us know at feedback@app.example";
        } catch (Exception e) {
            logger.error(e);
            errorDisplayString = "Update Server is experiencing issues. Please try after some time. If issue persists, please let us know at feedback@app.example";
        } catch (Throwable e) {
            logger.error(e);
            errorDisplayString = "Update Server is experiencing issues. Please try after some time. If issue persists, please let us know at feedback@app.example";
        } finally {
            try {
                // Runs on every path, including the early return; an IOException while cleaning is
                // only logged and does not change the outcome.
                updateHandler.doClean();
            } catch (IOException ioex) {
                logger.warn("Error closing connection to server:",ioex);
            }
        }

        // Every outcome ends the animation.
        this.active = false;
        // Example: an IOException from doUpdate leaves updateFailed true and shows the
        // unreachable-server message, then returns to the error screen.
        if(updateFailed==true) {
            Alert errorAlert = new Alert("Error Encountered", errorDisplayString, null, AlertType.ERROR);
            errorAlert.setTimeout(Alert.FOREVER);
            this.lite.switchDisplayable(errorAlert, errorReturnDisplayable);
        } else {
            // The count is read after doClean has run.
            Alert successAlert = new Alert("Update Successfull","Number of messages added:"+updateHandler.getNumberOfMessageUpdatesDone(), null, AlertType.INFO);
            successAlert.setTimeout(Alert.FOREVER);
            this.lite.switchDisplayable(successAlert, successDisplayable);
        }
        logger.debug("returning from run()");
    }//end run


    /**
     * Only sets the flag; active is left unchanged.
     */
    public void forceStopAnimation() {
        this.animationStopped = true;
    }

    static Logger getLogger() {
        return logger;
    }

    /**
     * Returns null until run has fetched the handler.
     */
    static MessageDictionaryUpdateHandler getUpdateHandler(final PlainDictionaryUpdatingActionForm form) {
        return form.updateHandler;
    }

}//end PlainDictionaryUpdatingActionForm
