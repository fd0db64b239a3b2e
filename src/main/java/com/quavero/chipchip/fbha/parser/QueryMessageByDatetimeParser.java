/*
 * Parses a conversation-history response, read from payload.actions after stripping "for (;;);",
 * into messages. When the task loads downward it hands off to the mercury_payload reader instead.
 * It reuses the users cache and myId from PynoParseMessageV3 but reads the flat action format: a
 * "fbid:"-prefixed author, body or log_message_body, message_id, a millisecond timestamp and typed
 * attachments.
 */
package com.quavero.chipchip.fbha.parser;

import android.text.TextUtils;
import android.util.Log;

import com.github.norlafen.chatmessageview.models.Attachment;
import com.github.norlafen.chatmessageview.models.Message;
import com.github.norlafen.chatmessageview.models.User;
import com.quavero.chipchip.fbha.IOUtils;
import com.quavero.chipchip.fbha.enums.LoadingDirection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * parsing multiple message lines with payload actions representing a
 * list of messages in a conversation
 */
public class QueryMessageByDatetimeParser extends PynoParseMessageV3 {
	private static final String TAG = "ByDatetimeParser";
	
	public QueryMessageByDatetimeParser(String myId, String conversationId, boolean isThread) {
		super(myId, conversationId, isThread);
	}



	@Override
	public List<Message> buildGotMessages(String contentText) throws JSONException {
		Log.e(TAG, "respond text :" + contentText + "\r\nend of respond text");
		if (!TextUtils.isEmpty(contentText)) {
			
			// Without a task, CENTER is assumed, so only an explicit DOWN direction switches to
			// the search-context format.
			LoadingDirection loadingDirection = mTask != null ? mTask.getLoadingDirection() : LoadingDirection.CENTER;
			if (loadingDirection == LoadingDirection.DOWN) {
				return buildGotSearchContextMessages(contentText);
			}
			
			List<Message> messages = new ArrayList<>();
			String unSafeJs = contentText.replace("for (;;);", "");
			JSONObject response = new JSONObject(unSafeJs);
			final JSONObject payload = response.getJSONObject("payload");
			// end_of_history yields an empty list, while null means empty input or a payload with
			// neither end_of_history nor actions.
			if(payload.has("end_of_history")) return messages;
			if(payload.has("actions")){
				final JSONArray messageArr = payload.getJSONArray("actions");
				for (int i = 0; i < messageArr.length(); i++) {
					JSONObject contentMessage = messageArr.getJSONObject(i);
					// This extractMessage throws rather than returning null, so a single bad
					// action aborts the page.
					Message message = extractMessage(contentMessage);
					if (message != null) {
						messages.add(message);
					}
				}

				return messages;
			}
		}
		
		return null;
	}


	@Override
	public Message extractMessage(JSONObject messageJSON) throws JSONException {
		User user = extractUser(messageJSON);
		if (user == null) {
			throw new JSONException("can not identify message user");
		}
		// The text falls back from body to log_message_body and then to an empty string, for
		// example for an action that carries only attachments.
		String messageText = "";
		if(messageJSON.has("body")){
			messageText = messageJSON.getString("body");
		}else if(messageJSON.has("log_message_body")){
			messageText = messageJSON.getString("log_message_body");
		}	
		String message_id =  messageJSON.getString("message_id");
		Message message = new Message.Builder().setUser(user).setMessageText(messageText)
				.setMessageId(message_id).setRightMessage(user.isMe()).hideIcon(user.isMe())
				.build();
		Calendar date = Calendar.getInstance();
		String timestamp = messageJSON.getString("timestamp");
		date.setTime(new Date(messageJSON.getLong("timestamp")));

		message.setCreatedAt(date);
		message.setTimestamp(timestamp);
		
		
		
		if(messageJSON.has("attachments")){
			JSONArray attachments = messageJSON.getJSONArray("attachments");
			if(attachments != null){
				for(int i = 0; i < attachments.length(); i++){
					JSONObject jsonAttachment = attachments.getJSONObject(i);
					if(jsonAttachment != null && jsonAttachment.has("attach_type")){
						String attach_type = jsonAttachment.getString("attach_type");
						String uri = null;
						// uri holds the key to read, not a URL: a photo uses preview_url and a
						// sticker uses url, while other types are skipped.
						if("photo".equals(attach_type)){
							uri = "preview_url";
						}else if("sticker".equals(attach_type)){
							uri = "url";
						}
						
						if(uri != null){
							Attachment attachment = new Attachment(jsonAttachment.getString(uri));
							message.addAttachment(attachment);
						}
					}
				}
			}
		}
		return message;
	}

	/**
	 * Strips "fbid:", so "fbid:123" becomes "123" before it is matched against the cached authors
	 * and myId. Being private, this method is the one this class's extractMessage calls, not the
	 * message_sender version in PynoParseMessageV3.
	 */
	private User extractUser(JSONObject msg) {
		User user = null;
		try {
			String userId = msg.getString("author");
			if(!TextUtils.isEmpty(userId)){
				userId = userId.replace("fbid:", "");
				for (User item : users) {
					if (userId.equals(item.getAuthor())) {
						return item;
					}
				}
				user = new User(userId, !TextUtils.isEmpty(myId) && (userId.equals(myId)));
				users.add(user);
			}
		} catch (JSONException e) {
			IOUtils.log(TAG, e);
		}
		return user;
	}
}
