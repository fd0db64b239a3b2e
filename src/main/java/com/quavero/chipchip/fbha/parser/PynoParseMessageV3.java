/*
 * Parses a thread-history response whose first CRLF-separated line is JSON holding
 * o0.data.message_thread.messages.nodes. Each node becomes a Message, and one User per sender id
 * is cached in users so that repeated senders share an instance. buildGotMessages then compares
 * neighbouring messages to hide repeated time labels and icons. extractMessage fills in the text,
 * time, blob previews and sticker. QueryMessageByDatetimeParser reuses myId and users with its own
 * extractors.
 */
package com.quavero.chipchip.fbha.parser;

import android.text.TextUtils;
import android.util.Log;

import com.github.norlafen.chatmessageview.models.Attachment;
import com.github.norlafen.chatmessageview.models.Message;
import com.github.norlafen.chatmessageview.models.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PynoParseMessageV3 extends ParseMessageImpl {
	protected String myId;
	/**
	 * This cache lives as long as the parser and is shared by every buildGotMessages call on it,
	 * so senders seen on earlier pages are reused.
	 */
	protected List<User>users;
	
	public PynoParseMessageV3(String myId, String conversationId, boolean isThread) {
		super(conversationId, isThread);
		this.myId = myId;
		users = new ArrayList<>();

	}
	

	@Override
	public List<Message> buildGotMessages(String contentText) throws JSONException {
		Log.e("PynoParseMessageV3", "respond text :" + contentText + "\r\nend of respond text");
		if (!TextUtils.isEmpty(contentText)) {
			// Only the first line is parsed, and the rest are ignored. Content made only of "\r\n"
			// splits into an empty array, because trailing empty strings are dropped, so the
			// method falls through to return null.
			String[] splitContent = contentText.split("\r\n");
			if(splitContent.length >0){
				JSONObject response = new JSONObject(splitContent[0]);
				List<Message> messages = new ArrayList<>();
				final JSONObject o0 = response.getJSONObject("o0");
				final JSONObject data = o0.getJSONObject("data");
				final JSONObject message_thread = data
						.getJSONObject("message_thread");
				final JSONObject message = message_thread
						.getJSONObject("messages");
				final JSONArray nodes = message.getJSONArray("nodes");
				Message prevMessage = null;
				for (int i = 0; i < nodes.length(); i++) {
					JSONObject node = nodes.getJSONObject(i);
					Message currentMessage = extractMessage(node);
					if (currentMessage != null) {
						messages.add(currentMessage);
						if (prevMessage != null) {
							// When two consecutive messages show the same time text, for example
							// both "10:42", the later one hides its time. If the author is also
							// the same, the earlier one hides its icon, so only the last message
							// of a run shows the icon.
							if (prevMessage.getTimeText().equals(currentMessage.getTimeText())) {
								currentMessage.setHideTime(true);
								if (currentMessage.getUser().getAuthor().equals(prevMessage.getUser().getAuthor())) {
									prevMessage.setIconVisibility(false);
								}
							}
						}
						// prevMessage advances only past messages that were actually added, so the
						// comparison always involves two neighbours in the returned list.
						prevMessage = currentMessage;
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
		// Throwing here instead of returning null means one node without a resolvable sender
		// aborts the whole page.
		if (user == null) {
			throw new JSONException("can not identify message user");
		}
		String messageText = messageJSON.getString("snippet");

		Message message = new Message.Builder().setUser(user).setMessageText(messageText)
				.setRightMessage(user.isMe()).hideIcon(user.isMe()).build();
		Calendar date = Calendar.getInstance();
		String timestamp = messageJSON.getString("timestamp_precise");
		// timestamp_precise is read both as the stored string and as epoch milliseconds for the
		// Date.
		date.setTime(new Date(messageJSON.getLong("timestamp_precise")));

		message.setCreatedAt(date);
		message.setTimestamp(timestamp);
		
		
		if(messageJSON.has("blob_attachments")){
			JSONArray attachments = messageJSON.getJSONArray("blob_attachments");
			if(attachments != null){
				for(int i = 0; i < attachments.length(); i++){
					JSONObject jsonAttachment = attachments.getJSONObject(i);
					if(jsonAttachment != null){
						JSONObject jsonObject = null;
						// large_preview is preferred over preview. If neither key exists,
						// getJSONObject throws and the whole message fails.
						if(jsonAttachment.has("large_preview")){
							jsonObject = jsonAttachment.getJSONObject("large_preview");
						}else{
							jsonObject = jsonAttachment.getJSONObject("preview");
						}
						
						if(jsonObject != null){
							Attachment attachment = new Attachment(jsonObject.getString("uri"));
							message.addAttachment(attachment);
						}
												
					}
				}
			}
		}
		
		// has() alone is not enough because the key can hold JSON null, which getJSONObject would
		// reject.
		if(messageJSON.has("sticker") && !messageJSON.isNull("sticker")){
			JSONObject sticker = messageJSON.getJSONObject("sticker");
			if(sticker != null && sticker.has("url")){
				// The text is cleared so that the sticker image is the message's only content.
				message.setMessageText("");
				Attachment attachment = new Attachment(sticker.getString("url"));
				message.addAttachment(attachment);
			}
		}
		
		return message;
	}



	/**
	 * Returns the cached User for a known sender id, or else creates one, caches it and returns
	 * it. It returns null when message_sender or its id is missing or the id is empty, which
	 * extractMessage turns into an exception.
	 */
	private User extractUser(JSONObject msg) {
		User user = null;
		try {
			JSONObject message_sender= msg.getJSONObject("message_sender");
			String userId = message_sender.getString("id");
			if(!TextUtils.isEmpty(userId)){
				for (User item : users) {
					if (userId.equals(item.getAuthor())) {
						return item;
					}
				}
				// A sender is "me" when its id is myId. An empty or null myId never matches.
				user = new User(userId, !TextUtils.isEmpty(myId) && (userId.equals(myId)));
				users.add(user);
			}
		} catch (JSONException e) {
			e.printStackTrace();

		}
		return user;
	}

}
