/*
 * Fetches the messages around one message id from the search-context endpoint, widening the window
 * in the direction the user scrolls. mIsThread picks the conversation key, and the parser is built
 * from the same message and conversation ids.
 */
package com.quavero.chipchip.fbha.task;

import android.text.TextUtils;

import com.quavero.chipchip.fbha.IOUtils;
import com.quavero.chipchip.fbha.inf.ExecuteMessageTaskListener;
import com.quavero.chipchip.fbha.parser.ParseMessageSearchContext;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchContextTask extends ThreadMessageTask {
    private static final String TAG = "SearchContextTask";


    protected String mMessageId;

	public SearchContextTask(String conversationId, boolean isThread,
			String messageId, ExecuteMessageTaskListener executeMessageTaskListener, String facebookId) {
    	super(conversationId, isThread, executeMessageTaskListener, new ParseMessageSearchContext(messageId, conversationId, isThread, facebookId));
		postUrl = SEARCH_CONTEXT_URL;
		mAction = "SEARCH_CONTEXT";
		mMessageId = messageId;
		taskId = generateTaskId();
	}

	@Override
	public boolean isValidatedTask() {
		// The message id must be longer than ten characters and the conversation id longer than
		// five.
		return !TextUtils.isEmpty(mConversationId) && mConversationId.length() > 5 && !TextUtils.isEmpty(mMessageId) && mMessageId.length() > 10;
	}

	@Override
	protected String generateTaskId() {
		return isValidatedTask() ? mAction + SPLIT_STRING + mConversationId + SPLIT_STRING + mIsThread + SPLIT_STRING + mMessageId : null;
	}

	@Override
	protected String buildPostRequest(String fBDtsg) throws Exception{
		JSONObject sendingObject = new JSONObject();
		try {
			sendingObject.put("fb_dtsg", fBDtsg);
			sendingObject.put("__a", "1");
			sendingObject.put("message_id", mMessageId);
			String conversationKey = mIsThread ? "thread_fbid" : "other_user_fbid";
			sendingObject.put(conversationKey, mConversationId);
			// Window size: CENTER sends 6 and no direction, and after two loadOlder calls UP sends
			// 2*10+6 = 26 with direction "up"; DOWN grows the same way from currentDownPage.
			switch (mLoadingDirection){
				case CENTER:
					sendingObject.put("limit", LIMIT);
					break;
				case UP:
					sendingObject.put("limit", currentUpPage*PAGE_LIMIT + LIMIT);
					sendingObject.put("direction", "up");
					break;
				case DOWN:
					sendingObject.put("limit", currentDownPage*PAGE_LIMIT + LIMIT);
					sendingObject.put("direction", "down");
					break;
				default:
					break;
			}

		} catch (JSONException e){
			IOUtils.log(TAG, e);
		}

		return sendingObject.toString();
	}



}
