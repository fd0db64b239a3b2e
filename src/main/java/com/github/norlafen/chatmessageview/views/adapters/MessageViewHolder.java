/*
 * Holds the widgets of one chat message row so they are found once and then reused. The empty
 * constructor leaves every field null, and code in the same package assigns the package-private
 * fields directly.
 */
package com.github.norlafen.chatmessageview.views.adapters;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.norlafen.chatmessageview.views.RoundImageView;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Message view
 */
public class MessageViewHolder {
    /**
     * Username
     */
    public TextView username;
    /**
     * Message text
     */
    TextView messageText;
    /**
     * Message picture
     */
    RoundImageView messagePicture;
    /**
     * User icon
     */
    CircleImageView icon;
    /**
     * Message time
     */
    public TextView timeText;
    /**
     * Message status
     */
    public ImageView statusIcon;

    public TextView statusText;

    /**
     * Assign views
     */
    FrameLayout mainMessageContainer;
    FrameLayout iconContainer;
    FrameLayout usernameContainer;

    FrameLayout statusContainer;

    public MessageViewHolder(){

    }
}
