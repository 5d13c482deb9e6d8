package com.branoro.iot.sdk;

/**
 * Base of the push message beans.
 * The subclass fields are filled from the push content by JsonMapper, which reads only the fields
 * a class declares itself; PushMessageHandler then sets the message parts kept here.
 */
public class ApplianceBase {

    /**
     * Push type, e.g. "appliance/status/report".
     */
    public String messageType;

    /**
     * User the push was sent to.
     */
    public String messageUserID;

    /**
     * JSON content of the push.
     */
    public String messageContent;

    /**
     * The whole push as received.
     */
    public String rawMessage;

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getMessageUserID() {
        return messageUserID;
    }

    public void setMessageUserID(String messageUserID) {
        this.messageUserID = messageUserID;
    }

    /**
     * There is no getter for messageContent; read it through the public field.
     */
    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public String getRawMessage() {
        return rawMessage;
    }

    /**
     * rawMessage holds the whole push and messageContent only its content. Each is set on its own.
     */
    public void setRawMessage(String rawMessage) {
        this.rawMessage = rawMessage;
    }
}
