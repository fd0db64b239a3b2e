/*
 * Extends the chat library's Message with a conversation id and a thread flag, plus a builder that
 * can set them.
 */
package com.quavero.chipchip.fbha.object;

import com.github.norlafen.chatmessageview.models.Message;

public class SnippetMessage extends Message {
    private boolean isThread;
    private String conversationId;

    public String getConversationId() {
        return conversationId;
    }

    public boolean isThread() {
        return isThread;
    }

    public void setConversationId(final String conversationId) {
        this.conversationId = conversationId;
    }

    public void setIsThread(final boolean isThread) {
        this.isThread = isThread;
    }

    public static class Builder extends Message.Builder {

        protected SnippetMessage snippetMessage;

        public Builder() {
            super();
            // The builder creates the SnippetMessage itself and assigns it to the inherited
            // message field, so the setters here and any base builder setters acting on that field
            // fill the same object.
            snippetMessage = new SnippetMessage();
            this.message = snippetMessage;
        }

        public Builder setConversationId(String conversationId) {
            snippetMessage.setConversationId(conversationId);
            return this;
        }

        public Builder setIsThread(final boolean isThread) {
            snippetMessage.setIsThread(isThread);
            return this;
        }
    }
}
