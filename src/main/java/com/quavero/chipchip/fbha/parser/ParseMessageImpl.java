package com.quavero.chipchip.fbha.parser;

import android.text.TextUtils;

import com.github.norlafen.chatmessageview.models.Message;
import com.quavero.chipchip.fbha.inf.ParseMessage;
import com.quavero.chipchip.fbha.inf.PynoTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ParseMessageImpl implements ParseMessage {
	protected String mConversationId;
	protected PynoTask mTask;
	protected boolean isThread = false;

	public ParseMessageImpl(String conversationId, boolean isThread) {
		this.mConversationId = conversationId;
		this.isThread = isThread;
	}

	@Override
	public void initParams(PynoTask task) {
		this.mTask = task;
	}

	@Override
	public PynoTask getTask() {
		return mTask;
	}

	/**
	 * processing a search context response: the messages are read from
	 * payload.mercury_payload.actions after the "for (;;);" prefix is removed
	 * 
	 * @param contentText
	 *            - content json
	 * @return list of contain {@link Message}, or null if the content is empty
	 * @throws JSONException
	 */
	protected List<Message> buildGotSearchContextMessages(String contentText)
			throws JSONException {
		// Stays null when the content is empty. An actions array with no usable entries gives an
		// empty list instead.
		List<Message> messages = null;
		if (!TextUtils.isEmpty(contentText)) {
			messages = new ArrayList<>();
			// Every "for (;;);" is removed, not only a leading one. JSONObject cannot parse the
			// text while that prefix is still in front.
			String unSafeJs = contentText.replace("for (;;);", "");
			JSONObject response = new JSONObject(unSafeJs);
			final JSONObject mercuryPayload = response.getJSONObject("payload")
					.getJSONObject("mercury_payload");
			final JSONArray actions = mercuryPayload.getJSONArray("actions");
			for (int i = 0; i < actions.length(); i++) {
				JSONObject action = actions.getJSONObject(i);
				// Entries that the subclass's extractMessage returns null for are skipped. A
				// JSONException from it aborts the whole list.
				Message contextMessage = extractMessage(action);
				if (contextMessage != null) {
					messages.add(contextMessage);
				}
			}
		}
		return messages;
	}
}
