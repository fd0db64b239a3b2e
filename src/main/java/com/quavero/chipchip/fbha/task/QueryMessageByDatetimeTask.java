/*
 * Loads a conversation's history around a timestamp. The first and older pages go to the
 * thread-info endpoint with a growing limit, and newer pages go to the search-context endpoint
 * starting from the last message id. mIsThread chooses between thread keys and user keys, and the
 * task id is fixed at construction, null unless validation passes.
 */
package com.quavero.chipchip.fbha.task;

import android.text.TextUtils;
import android.util.Log;

import com.quavero.chipchip.fbha.IOUtils;
import com.quavero.chipchip.fbha.inf.ExecuteMessageTaskListener;
import com.quavero.chipchip.fbha.parser.QueryMessageByDatetimeParser;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryMessageByDatetimeTask extends ThreadMessageTask {
	private static final String TAG = "QueryMessageByDatetimeTask";

	protected static final String QUERY_BY_DATETIME = "https://www.facebook.com/ajax/mercury/thread_info.php?dpr=1.5";
	protected final String mTimeStamp;
	
	public QueryMessageByDatetimeTask(String conversationId, boolean isThread,
			String timeStamp,
			ExecuteMessageTaskListener executeMessageTaskListener, String facebookId) {
		super(conversationId, isThread, executeMessageTaskListener, 
				new QueryMessageByDatetimeParser(facebookId, conversationId, isThread));
		postUrl = QUERY_BY_DATETIME;
		mAction = "QUERY_BY_DATETIME";
		mTimeStamp = timeStamp;
		taskId = generateTaskId();
	}


	@Override
	public boolean isValidatedTask() {
		// Logs at error level on every call, including the one from generateTaskId in the
		// constructor.
		Log.e("QueryByDatetimeTask", "mConversationId "+mConversationId+"mTimeStamp "+mTimeStamp);
		return !TextUtils.isEmpty(mConversationId) && mConversationId.length() > 5 && !TextUtils.isEmpty(mTimeStamp) && mTimeStamp.length()>5;
	}

	@Override
	protected String generateTaskId() {
		// e.g. "QUERY_BY_DATETIME_____123456_____true_____1500000000".
		return isValidatedTask() ? mAction + SPLIT_STRING + mConversationId + SPLIT_STRING + mIsThread + SPLIT_STRING + mTimeStamp : null;
	}

	@Override
	protected String buildPostRequest(String fBDtsg) throws Exception{
		JSONObject sendingObject = new JSONObject();
		try {
			sendingObject.put("fb_dtsg", fBDtsg);
			sendingObject.put("__a", "1");
			String field;
			
			// postUrl is rewritten here because one task posts to different endpoints by
			// direction, and execute() reads postUrl only after this method returns.
			switch (mLoadingDirection){
				case CENTER:
				case UP:
					postUrl = QUERY_BY_DATETIME;
					String keyString = mIsThread ? "thread_fbids" : "user_ids";
					// Bracketed form keys, e.g. messages[thread_fbids][123456][offset].
					field = "messages["+keyString+"]["+mConversationId+"][offset]";
					sendingObject.put(field, "0");
					field = "messages["+keyString+"]["+mConversationId+"][timestamp]";
					sendingObject.put(field, mTimeStamp);
					field = "messages["+keyString+"]["+mConversationId+"][limit]";
					// The offset stays 0 while the limit grows, so each older page re-requests all
					// earlier messages plus 15 more: page 2 asks for 30.
					sendingObject.put(field, currentPage*MESSAGE_LIMIT);
					
					break;
				case DOWN:
					postUrl = SEARCH_CONTEXT_URL;
					// mLastMessageId is set by loadNewer and is not used for CENTER or UP.
					sendingObject.put("message_id", mLastMessageId);
					String conversationKey = mIsThread ? "thread_fbid" : "other_user_fbid";
					sendingObject.put(conversationKey, mConversationId);
					// Each downward request asks for 10 messages from the last message id, without
					// growing by currentDownPage.
					sendingObject.put("limit", PAGE_LIMIT);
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
