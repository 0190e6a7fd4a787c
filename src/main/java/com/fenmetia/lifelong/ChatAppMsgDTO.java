/*
 * Immutable value holder for one chat row: the constructor sets all five fields once and the
 * getters only read them back, so a row never changes after it is built.
 */
package com.fenmetia.lifelong;

/** One chat message: its side (MSG_TYPE_SENT or MSG_TYPE_RECEIVED), text, picture, time and sender. */
public class ChatAppMsgDTO {
    private final String msgType;
    private final String msgContent;
    private final String profile;
    private final String time;
    private final String name;

    /**
     * Arguments are stored as given with no checks, so a null passed here is what the matching
     * getter later returns.
     */
    public ChatAppMsgDTO(String msgType, String msgContent, String profile, String time, String name) {
        this.msgType = msgType;
        this.msgContent = msgContent;
        this.profile = profile;
        this.time = time;
        this.name = name;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public String getProfile() {
        return profile;
    }

    public String getTime() {
        return time;
    }

    public String getName() {
        return name;
    }
}
