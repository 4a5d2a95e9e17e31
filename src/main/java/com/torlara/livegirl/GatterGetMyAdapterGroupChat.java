/*
 * Holds one group chat message as MainActivity builds it from each chat_data entry, with getters
 * for all but gender, which MainActivity reads straight from the package-private field.
 */
package com.torlara.livegirl;

// A message of the group chat, as AdapterMyAdapterGroupChat shows it
public class GatterGetMyAdapterGroupChat {
    String sendername, datetime, message, gender;

    public GatterGetMyAdapterGroupChat(String sendername, String datetime, String message, String gender) {
        this.sendername = sendername;
        this.datetime = datetime;
        this.message = message;
        this.gender = gender;
    }

    public String getSendername() {
        return sendername;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getMessage() {
        return message;
    }
}
