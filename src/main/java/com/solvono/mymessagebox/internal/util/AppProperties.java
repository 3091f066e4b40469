package com.solvono.mymessagebox.internal.util;

/**
 * Names the resources of MyMessageBox and the address of its update server.
 */
public final class AppProperties {

    private AppProperties() {
    }

    /**
     * Resource path of the icon shown on the About form.
     */
    public static String getAboutIcon() {
        return "/icons/about.png";
    }

    /**
     * Resource path of the message dictionary that comes with the application, one message a line.
     */
    static String getBundledDictionary() {
        return "/dictionary.txt";
    }

    /**
     * Address of the message dictionary update server. The system property mymessagebox.update.url
     * sets it; without it the update server on this machine is asked.
     */
    static String getUpdateUrl() {
        String url = System.getProperty("mymessagebox.update.url");
        return (url == null) ? "http://localhost:8123/update" : url;
    }

}//end AppProperties
