package com.solvono.mymessagebox.internal.util;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStoreException;

/**
 * Takes the messages that the update server added to the dictionary after the version the phone
 * holds, that is after the number of dictionary lines it has taken. One GET to the update address
 * with that version; the reply's first line is the server's version, each line after it a message.
 */
public final class MessageDictionaryUpdateHandler {

    private MessageStore messageStore = null;
    private HttpConnection connection = null;
    private Reader reader = null;
    private int serverVersion = 0;
    private volatile int numberOfMessageUpdatesDone = 0;

    MessageDictionaryUpdateHandler(final MessageStore store) {
        this.messageStore = store;
    }

    /**
     * Asks the server for the messages after the phone's version and reads the server's version.
     *
     * @return true when the server's version is newer than the phone's
     */
    public boolean isUpdateAvailabile() throws IOException, RecordStoreException, InvalidFormatException {
        int phoneVersion = Integer.parseInt(messageStore.getSetting(MessageStore.DICTIONARY_VERSION));
        connection = (HttpConnection) Connector.open(AppProperties.getUpdateUrl()+"?version="+phoneVersion);
        if(connection.getResponseCode() != HttpConnection.HTTP_OK) {
            throw new InvalidFormatException("Update Server replied "+connection.getResponseCode());
        }
        reader = new InputStreamReader(connection.openInputStream(), "UTF-8");
        String firstLine = MessageBoxUtils.readLine(reader);
        try {
            serverVersion = Integer.parseInt(firstLine);
        } catch (NumberFormatException e) {
            throw new InvalidFormatException("Not a dictionary version: "+firstLine);
        }
        return serverVersion > phoneVersion;
    }

    /**
     * Adds each message of the reply to the message store and saves the server's version.
     */
    public void doUpdate() throws IOException, RecordStoreException, UpdateUnavailableException {
        String message;
        while((message = MessageBoxUtils.readLine(reader)) != null) {
            messageStore.addMessage(message);
            numberOfMessageUpdatesDone++;
        }
        if(numberOfMessageUpdatesDone == 0) {
            throw new UpdateUnavailableException("Version "+serverVersion+" announced without messages");
        }
        messageStore.saveSetting(MessageStore.DICTIONARY_VERSION, String.valueOf(serverVersion));
    }

    /**
     * Closes the reply and the connection.
     */
    public void doClean() throws IOException {
        if(reader != null) {
            reader.close();
        }
        if(connection != null) {
            connection.close();
        }
    }

    public int getNumberOfMessageUpdatesDone() {
        return numberOfMessageUpdatesDone;
    }

}//end MessageDictionaryUpdateHandler
