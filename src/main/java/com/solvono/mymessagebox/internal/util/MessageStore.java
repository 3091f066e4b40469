package com.solvono.mymessagebox.internal.util;

import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The messages and settings of MyMessageBox, kept in two RMS record stores so that they last
 * between runs.
 */
public final class MessageStore {

    private static final String MESSAGES_STORE_NAME = "messages";
    private static final String SETTINGS_STORE_NAME = "settings";
    /**
     * Record ids of the settings. Both records are added, empty, when the settings store is new.
     */
    static final int COUNTRY_CODE = 1;
    static final int DICTIONARY_VERSION = 2;
    private RecordStore messages = null;
    private RecordStore settings = null;
    /**
     * Cleared when a message is added, set again when the messages are read for the list.
     */
    private boolean consumedByGUI = true;

    void open() throws RecordStoreException {
        messages = RecordStore.openRecordStore(MESSAGES_STORE_NAME, true);
        settings = RecordStore.openRecordStore(SETTINGS_STORE_NAME, true);
        if(settings.getNumRecords() == 0) {
            settings.addRecord(null, 0, 0);
            settings.addRecord(null, 0, 0);
        }
    }

    void addMessage(final String message) throws RecordStoreException, IOException {
        byte[] data = message.getBytes("UTF-8");
        messages.addRecord(data, 0, data.length);
        consumedByGUI = false;
    }

    /**
     * Returns every message, oldest first.
     */
    public String[] getMessages() throws RecordStoreException, IOException {
        String[] all = new String[messages.getNumRecords()];
        // Messages are never deleted, so their record ids run from 1 in the order they were added.
        for(int i = 0; i < all.length; i++) {
            byte[] data = messages.getRecord(i + 1);
            // RMS returns null for a record without data, here an empty message.
            all[i] = (data == null) ? "" : new String(data, "UTF-8");
        }
        consumedByGUI = true;
        return all;
    }

    boolean isConsumedByGUI() {
        return consumedByGUI;
    }

    /**
     * Returns null when the setting was never saved.
     */
    String getSetting(final int id) throws RecordStoreException {
        byte[] value = settings.getRecord(id);
        return (value == null) ? null : new String(value);
    }

    void saveSetting(final int id, final String value) throws RecordStoreException {
        byte[] data = value.getBytes();
        settings.setRecord(id, data, 0, data.length);
    }

    /**
     * Closes both record stores. Called on exit.
     */
    public void doClean() throws RecordStoreException {
        messages.closeRecordStore();
        settings.closeRecordStore();
    }

}//end MessageStore
