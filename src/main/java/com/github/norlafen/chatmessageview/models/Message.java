/*
 * Holds one chat message for the list views: its author, text and id, a string timestamp and a
 * Calendar time, its side, icon and time flags, and a list of attachments. The Builder fills the
 * fields that have no public setters. The two static formatters turn createdAt into the row's time
 * text and into the day text that MessageView groups messages by.
 */
package com.github.norlafen.chatmessageview.models;

import com.github.norlafen.chatmessageview.utils.DateFormatter;
import com.github.norlafen.chatmessageview.utils.DefaultTimeFormatter;
import com.github.norlafen.chatmessageview.utils.ITimeFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One chat line: its author, text, time and attachments. Right messages are the local user's.
 */
public class Message {
    /**
     * Shared by every Message; both format createdAt, one for the row time and one for the day
     * separator.
     */
    private static final ITimeFormatter sTimeFormatter = new DefaultTimeFormatter();
    private static final ITimeFormatter sDateFormatter = new DateFormatter();

    private User user;
    private String messageText;
    private String messageId;
    /**
     * Kept apart from createdAt; MessageView passes the first message's timestamp when it asks for
     * older messages.
     */
    private String timestamp;
    /**
     * Defaults to the moment the Message is created, until setCreatedAt replaces it.
     */
    private Calendar createdAt = Calendar.getInstance();
    private boolean rightMessage;
    /**
     * Stays visible unless the Builder's hideIcon(true) or setIconVisibility(false) turns it off.
     */
    private boolean iconVisibility = true;
    private boolean hideTime;
    /**
     * getAttachments returns this same list, so callers can change it in place; MessageAdapter
     * shows only its first entry.
     */
    private final List<Attachment> attachments = new ArrayList<>();

    public User getUser() {
        return user;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setCreatedAt(Calendar createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * The message's time, as the message rows show it.
     */
    public String getTimeText() {
        return sTimeFormatter.getFormattedTimeText(createdAt);
    }

    /**
     * The message's day, as the date rows between messages show it.
     */
    public String getDateSeparateText() {
        return sDateFormatter.getFormattedTimeText(createdAt);
    }

    public boolean isRightMessage() {
        return rightMessage;
    }

    public boolean isIconVisible() {
        return iconVisibility;
    }

    public void setIconVisibility(boolean iconVisibility) {
        this.iconVisibility = iconVisibility;
    }

    public boolean isHideTime() {
        return hideTime;
    }

    public void setHideTime(boolean hideTime) {
        this.hideTime = hideTime;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void addAttachment(Attachment attachment) {
        attachments.add(attachment);
    }

    /**
     * Called with the message whose bubble was tapped.
     */
    public interface OnBubbleClickListener {
        void onClick(Message message);
    }

    public static class Builder {
        protected Message message;

        public Builder() {
            // Each Builder wraps one Message, and its setters write that message's fields
            // directly.
            message = new Message();
        }

        public Builder setUser(User user) {
            message.user = user;
            return this;
        }

        public Builder setMessageText(String messageText) {
            message.messageText = messageText;
            return this;
        }

        public Builder setMessageId(String messageId) {
            message.messageId = messageId;
            return this;
        }

        public Builder setRightMessage(boolean rightMessage) {
            message.rightMessage = rightMessage;
            return this;
        }

        public Builder hideIcon(boolean hide) {
            message.iconVisibility = !hide;
            return this;
        }

        /**
         * Returns the same instance every time, so setters called afterwards still change the
         * built message.
         */
        public Message build() {
            return message;
        }
    }
}
