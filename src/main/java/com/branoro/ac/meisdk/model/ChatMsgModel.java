/*
 * Holds one chat row whose Type decides which fields matter. Text rows use msg, time dividers use
 * msgTime and showTime, and article cards use title, image, url and articleId; the big-image card
 * adds sendTime and content. Each constructor fills only the fields of its kind and leaves the
 * rest null, 0 or false, so readers must check the type before reading a field.
 */
package com.branoro.ac.meisdk.model;

/**
 * One row of the chat: a text bubble, an article card or a time divider. Kept per user as JSON (fastjson), so it has
 * a no-argument constructor and a setter for each field.
 */
public class ChatMsgModel {

    public enum Type {
        RECEIVE, SEND_TEXT, SEND_VOICE, SMALL_IMG, BIG_IMG, MSG_TIME
    }

    private String msg;
    private Type type;
    private String title;
    private String image;
    private String url;
    private String articleId;
    private String content;
    private String sendTime;
    /**
     * Divider text; null on rows built by the other constructors.
     */
    private String showTime;
    /**
     * Epoch milliseconds of a divider's moment; stays 0 on rows built by the other constructors.
     */
    private long msgTime;
    /**
     * False unless set through its setter; no constructor sets it.
     */
    private boolean welcomeWords;

    public ChatMsgModel() {
    }

    /**
     * For text rows; the type is stored as given, and nothing checks that it is a text kind.
     */
    public ChatMsgModel(String msg, Type type) {
        this.msg = msg;
        this.type = type;
    }

    /**
     * A time divider showing showTime for the moment msgTime.
     */
    public ChatMsgModel(Type type, long msgTime, String showTime) {
        this.type = type;
        this.msgTime = msgTime;
        this.showTime = showTime;
    }

    /**
     * A small-image article card.
     */
    public ChatMsgModel(String title, String image, String url, String articleId, Type type) {
        this.title = title;
        this.image = image;
        this.url = url;
        this.articleId = articleId;
        this.type = type;
    }

    /**
     * A big-image article card.
     */
    public ChatMsgModel(String title, String sendTime, String image, String content, String url, String articleId,
                        Type type) {
        // Reuses the small-card constructor for the shared fields, then adds the two big-card
        // fields; mind the different argument order, with sendTime second here.
        this(title, image, url, articleId, type);
        this.sendTime = sendTime;
        this.content = content;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public boolean isWelcomeWords() {
        return welcomeWords;
    }

    public void setWelcomeWords(boolean welcomeWords) {
        this.welcomeWords = welcomeWords;
    }
}
