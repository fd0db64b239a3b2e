/*
 * Turns a message-search response into SnippetMessage objects. buildGotMessages strips the "for
 * (;;);" prefix and walks payload.search_snippets, then the entry keyed by the query string, then
 * the entry keyed by the conversation id. It converts each item in that entry's snippets array
 * with extractMessage. A missing key anywhere on that path throws JSONException, and empty input
 * returns null.
 */
package com.quavero.chipchip.fbha.parser;

import android.text.TextUtils;
import android.util.Log;

import com.github.norlafen.chatmessageview.models.Message;
import com.github.norlafen.chatmessageview.models.User;
import com.quavero.chipchip.fbha.IOUtils;
import com.quavero.chipchip.fbha.object.SnippetMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseMessageSearchSnippet extends ParseMessageImpl {
	private static final String TAG = "ParseMessageSearchSnippet";
	private String query;

	public ParseMessageSearchSnippet(String query, String conversationId,
			boolean isThread) {
		super(conversationId, isThread);
		this.query = query;
	}

	@Override
	public List<Message> buildGotMessages(String contentText)
			throws JSONException {
		Log.e("ParseSearchSnippet", "respond text :" + contentText + "\r\nend of respond text");
		List<Message> messages = null;
		if (!TextUtils.isEmpty(contentText)) {
			messages = new ArrayList<>();
			String unSafeJs = contentText.replace("for (;;);", "");
			JSONObject jsonObject = new JSONObject(unSafeJs);
			// The query string is used verbatim as a JSON key, so it must exactly match a key
			// under search_snippets or getJSONObject throws.
			final JSONObject query = jsonObject.getJSONObject("payload")
					.getJSONObject("search_snippets").getJSONObject(this.query);
			final JSONObject conversationObj = query
					.getJSONObject(mConversationId);
			final JSONArray snippets = conversationObj.getJSONArray("snippets");
			for (int i = 0; i < snippets.length(); i++) {
				JSONObject snippetMessage = snippets.getJSONObject(i);
				// extractMessage in this class either returns a message or throws, so one
				// malformed snippet aborts the whole list rather than being skipped.
				Message messageObject = extractMessage(snippetMessage);
				if (messageObject != null) {
					messages.add(messageObject);
				}
			}
		}
		return messages;
	}

	@Override
	public Message extractMessage(JSONObject messageJSON) throws JSONException {
		User user = extractUser(messageJSON);
		String messageText = messageJSON.getString("body");

		// A snippet with no usable author still becomes a message, laid out as not mine.
		boolean isMine = false;
		if (user != null) {
			isMine = user.isMe();
		}
		String message_id = messageJSON.getString("message_id");
		Message message = new SnippetMessage.Builder()
				.setConversationId(mConversationId).setIsThread(isThread)
				.setMessageId(message_id).setUser(user)
				.setMessageText(messageText).setRightMessage(isMine)
				.hideIcon(isMine).build();
		Calendar date = Calendar.getInstance();
		// The timestamp is read twice: once as the string stored on the message, and once as epoch
		// milliseconds for createdAt, so "1500000000000" becomes both the text and the matching
		// Date.
		String timestamp = messageJSON.getString("timestamp");
		date.setTime(new Date(messageJSON.getLong("timestamp")));

		message.setCreatedAt(date);
		message.setTimestamp(timestamp);
		return message;
	}

	/**
	 * Returns null instead of throwing when author is absent or empty, logging the exception, so
	 * extractMessage can still build the message.
	 */
	private User extractUser(JSONObject msg) {
		User user = null;
		try {
			String userId = msg.getString("author");
			if (!TextUtils.isEmpty(userId)) {
				user = new User(userId, false);
			}
		} catch (JSONException e) {
			IOUtils.log(TAG, e);
		}
		return user;
	}

}
