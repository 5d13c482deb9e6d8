package com.branoro.ac.oversea.beans;

/**
 * A pushed message: message is ';'-separated text whose third part is the JSON of Content.
 */
public class Message {
    /**
     * Nothing in this class derives content from message; each is set on its own.
     */
    private String message;
    private Content content;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public static class Content {
        private String tips;

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }
    }
}
