package com.solvono.mymessagebox.internal.util;

/**
 * Thrown when a value, such as a country code or an update server reply, is not in the form
 * expected. Its message is meant to be shown to the user.
 */
public class InvalidFormatException extends Exception {

    public InvalidFormatException(final String message) {
        super(message);
    }

}//end InvalidFormatException
