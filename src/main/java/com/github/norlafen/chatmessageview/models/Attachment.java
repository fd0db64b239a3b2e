package com.github.norlafen.chatmessageview.models;

/**
 * A picture or sticker sent with a message, by its address.
 */
public class Attachment {
    private final String uri;

    public Attachment(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
