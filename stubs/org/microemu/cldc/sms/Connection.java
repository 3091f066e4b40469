/*
 * Stand-in for the SMS network, a device this machine lacks. MicroEmulator opens this class for
 * sms:// addresses; it stands ahead of microemu-jsr-120's own, which opens nothing. Each text
 * message sent is printed to standard output with its address and text, and kept in SENT.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

    /** "address text" of each message sent, oldest first. */
    public static final List<String> SENT = new Vector<>();

    private String address;

    public javax.microedition.io.Connection open(String name) {
        address = name;
        return this;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String to) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("only text messages are sent here, not " + type);
        }
        Text message = new Text();
        message.setAddress(to);
        return message;
    }

    public void send(Message message) throws IOException {
        String sent = message.getAddress() + " " + ((TextMessage) message).getPayloadText();
        System.out.println("SMS sent to " + sent);
        SENT.add(sent);
    }

    public int numberOfSegments(Message message) {
        throw new UnsupportedOperationException("not used by the application");
    }

    public Message receive() throws IOException {
        throw new IOException("this stand-in only sends");
    }

    public void setMessageListener(MessageListener listener) throws IOException {
        throw new IOException("this stand-in only sends");
    }

    public void close() {
    }

    static class Text implements TextMessage {

        private String address;
        private String text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public java.util.Date getTimestamp() {
            return null;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
