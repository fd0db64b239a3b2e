/*
 * Parses a search-context response by logging the raw text and passing it to the inherited
 * payload.mercury_payload.actions reader. That reader converts each action with
 * QueryMessageByDatetimeParser's extractMessage, so an action missing author, message_id or
 * timestamp throws. Empty input yields null.
 */
package com.quavero.chipchip.fbha.parser;

import android.util.Log;

import com.github.norlafen.chatmessageview.models.Message;

import java.util.List;

import org.json.JSONException;

/**
 * parsing multiple message lines with payload mercury_payload representing
 * context of the message id is queried
 */
public class ParseMessageSearchContext extends QueryMessageByDatetimeParser {
	private static final String TAG = "ParseSearchContext";
	private String mMessageId;

	public ParseMessageSearchContext(String messageId, String conversationId,
			boolean isThread, String myId) {
		super(myId, conversationId, isThread);
		this.mMessageId = messageId;
	}

	@Override
	public List<Message> buildGotMessages(String contentText)
			throws JSONException {
		Log.e(TAG, "respond text :" + contentText + "\r\nend of respond text");
		return buildGotSearchContextMessages(contentText);
	}

}
