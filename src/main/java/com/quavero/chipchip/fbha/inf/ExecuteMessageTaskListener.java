/*
 * Host hooks for message tasks: run a raw query, show parsed messages along with their parser,
 * return a string value, load a URL.
 */
package com.quavero.chipchip.fbha.inf;

import com.github.norlafen.chatmessageview.models.Message;

import java.util.List;

public interface ExecuteMessageTaskListener {
    void doExecute(String rawQuery); // For render message
    void displayMessages(List<Message> messages, ParseMessage parseMessage);
    String getFBDtsg();
    void loadUrl(String url, boolean b);
}
