/*
 * Sends one text message and shows progress while it goes. The constructor builds the full address
 * once from the stored country code and the typed number, and shows it on a continuously running
 * gauge. run() opens an SMS connection to that address, sends the text, closes the connection,
 * stops the gauge, and then shows an alert that must be dismissed. After a failure the alert leads
 * back to the number form; after success it leads to the form given for completion.
 */
package com.solvono.mymessagebox.gui.lite;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import net.sf.microlog.core.Logger;
import net.sf.microlog.core.LoggerFactory;

/**
 * Form shown while a message is sent as a text message.
 */
public class PlainSmsSendingActionForm
        extends Form
        implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger(PlainSmsSendingActionForm.class);
    private MyMessageBoxLite lite = null;
    /**
     * The alert after run() leads to the first on failure and to the second on success.
     */
    private Displayable errorReturnDisplayable = null, successDisplayable = null;
    private String message = null;
    private String address = null;
    private Gauge progress = null;

    PlainSmsSendingActionForm(final MyMessageBoxLite mmblite, final Displayable errorReturnDisplay, final Displayable completionDisplay,
                              final String message, final String number) {
        super("Sending...");
        this.lite = mmblite;
        this.errorReturnDisplayable = errorReturnDisplay;
        this.successDisplayable = completionDisplay;
        this.message = message;
        // For example, country code 91 and number 987654320 give +91987654320, which is used in
        // the SMS URL, the gauge label and the success alert.
        this.address = "+"+mmblite.getCountryCode()+number;
        progress = new Gauge("Sending to "+address, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
        this.append(progress);
    }

    /**
     * PlainSmsSendText runs this on its own thread, so sending does not block the UI event thread.
     */
    public void run() {
        logger.debug("Entered run()");
        String errorDisplayString = null;
        MessageConnection connection = null;
        try {
            connection = (MessageConnection) Connector.open("sms://"+address);
            TextMessage textMessage = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            textMessage.setPayloadText(message);
            connection.send(textMessage);
        } catch (SecurityException e) {
            logger.error(e);
            errorDisplayString = "Permission denied to send text messages. If problem persists, please reinstall the application to reset the permissions.";
        } catch (Exception e) {
            logger.error(e);
            errorDisplayString = "The message could not be sent. Please check the phone number and your network, and try again.";
        } finally {
            // The connection is closed whether the send succeeded or failed; it is still null when
            // Connector.open itself threw.
            try {
                if(connection != null) {
                    connection.close();
                }
            } catch (IOException ioex) {
                logger.warn("Error closing the message connection:", ioex);
            }
        }

        // The gauge is stopped before either alert, whatever the outcome.
        forceStopAnimation();
        // The error string stays null only when send() returned without throwing.
        if(errorDisplayString != null) {
            Alert errorAlert = new Alert("Error Encountered", errorDisplayString, null, AlertType.ERROR);
            errorAlert.setTimeout(Alert.FOREVER);
            this.lite.switchDisplayable(errorAlert, errorReturnDisplayable);
        } else {
            Alert sentAlert = new Alert("Message Sent", "The message was sent to "+address+".", null, AlertType.INFO);
            sentAlert.setTimeout(Alert.FOREVER);
            this.lite.switchDisplayable(sentAlert, successDisplayable);
        }
        logger.debug("returning from run()");
    }//end run

    /**
     * Only changes the gauge's value; the form and its item stay as they are.
     */
    public void forceStopAnimation() {
        progress.setValue(Gauge.CONTINUOUS_IDLE);
    }

}//end PlainSmsSendingActionForm
