package com.solvono.mymessagebox.internal.util;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.microedition.rms.RecordStoreException;

import net.sf.microlog.core.Logger;
import net.sf.microlog.core.LoggerFactory;

/**
 * MyMessageBox persistence helper: the message store, the country code and the dictionary update.
 */
public final class MessageBoxUtils {

    private static final Logger logger = LoggerFactory.getLogger(MessageBoxUtils.class);
    public static final String AGREEMENT = "The country code goes before each number you send a message to. "
                                           +"Your operator charges each text message you send at its usual rates.";
    public static final String COPYRIGHT = "MyMessageBox Lite\nCopyright (C) Solvono. All rights reserved.";
    public static final String DISCLAIMER = "The messages are provided as they are, without warranty of any kind. "
                                            +"You are responsible for the messages you send and for their charges.";
    private static final String INVALID_COUNTRY_CODE = "\nInvalid Country Code. Enter digits only, e.g. 91 or +91:\n";
    private MessageStore messageStore = null;

    public MessageBoxUtils() {
        messageStore = new MessageStore();
    }

    /**
     * Opens the message store, and on the first run fills it from the bundled dictionary.
     *
     * @return true when no country code is stored yet, so that the main form asks for one
     */
    public boolean initializeMessageStore() throws RecordStoreException, IOException {
        messageStore.open();
        // The version is saved only once the bundled dictionary is in the store, so a missing
        // version means a first run.
        if(messageStore.getSetting(MessageStore.DICTIONARY_VERSION) == null) {
            logger.debug("First run: loading the bundled dictionary");
            Reader reader = new InputStreamReader(getClass().getResourceAsStream(AppProperties.getBundledDictionary()), "UTF-8");
            int version = 0;
            try {
                String message;
                while((message = readLine(reader)) != null) {
                    messageStore.addMessage(message);
                    version++;
                }
            } finally {
                reader.close();
            }
            messageStore.saveSetting(MessageStore.DICTIONARY_VERSION, String.valueOf(version));
        }
        return getCountryCode() == null;
    }

    /**
     * Returns null when no country code is stored.
     */
    public String getCountryCode() {
        try {
            return messageStore.getSetting(MessageStore.COUNTRY_CODE);
        } catch (Exception e) {
            logger.warn(e);
            return null;
        }
    }

    /**
     * Saves a country code of one or more digits, with an optional leading + that is not kept.
     */
    public void saveCountryCode(final String code) throws RecordStoreException, InvalidFormatException {
        String digits = code.startsWith("+") ? code.substring(1) : code;
        if(digits.length() == 0 || code.length() > 4) {
            throw new InvalidFormatException(INVALID_COUNTRY_CODE);
        }
        for(int i = 0; i < digits.length(); i++) {
            if(!Character.isDigit(digits.charAt(i))) {
                throw new InvalidFormatException(INVALID_COUNTRY_CODE);
            }
        }
        messageStore.saveSetting(MessageStore.COUNTRY_CODE, digits);
    }

    public MessageStore getMessageStore() {
        return messageStore;
    }

    /**
     * Returns false while messages added by an update have not been shown by the message list.
     */
    public boolean updateConsumedByGUI() {
        return messageStore.isConsumedByGUI();
    }

    public MessageDictionaryUpdateHandler getMessageDisctionaryUpdateHandler() {
        return new MessageDictionaryUpdateHandler(messageStore);
    }

    /**
     * Reads one line without its line end; returns null at the end of the stream.
     */
    static String readLine(final Reader reader) throws IOException {
        StringBuffer line = new StringBuffer();
        int c;
        while((c = reader.read()) != -1 && c != '\n') {
            if(c != '\r') {
                line.append((char) c);
            }
        }
        return (c == -1 && line.length() == 0) ? null : line.toString();
    }

}//end MessageBoxUtils
