package com.solvono.mymessagebox.internal.util;

/**
 * Thrown when the update server announced a newer message dictionary but sent no messages.
 */
public class UpdateUnavailableException extends Exception {

    public UpdateUnavailableException(final String message) {
        super(message);
    }

}//end UpdateUnavailableException
