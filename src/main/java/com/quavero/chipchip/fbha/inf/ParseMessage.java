/*
 * Parses raw JSON text into a message list, or one JSON object into a message; it is set up from a
 * task through initParams.
 */
package com.quavero.chipchip.fbha.inf;

import com.github.norlafen.chatmessageview.models.Message;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public interface ParseMessage {
    List<Message> buildGotMessages(String jRawMsgData) throws JSONException;
    Message extractMessage(JSONObject jMsg) throws JSONException;
    void initParams(PynoTask pynoTask);
    PynoTask getTask();
}
