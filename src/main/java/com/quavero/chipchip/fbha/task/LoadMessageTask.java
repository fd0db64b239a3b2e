/*
 * Builds a batched GraphQL query that loads a conversation's messages older than a given
 * timestamp, from the conversation id, a document id and the current page count. The task stays
 * queued until a document id is set, and each setDocId call recomputes both the status and the
 * task id.
 */
package com.quavero.chipchip.fbha.task;

import android.text.TextUtils;

import com.quavero.chipchip.fbha.enums.PynoTaskStatus;
import com.quavero.chipchip.fbha.inf.ExecuteMessageTaskListener;
import com.quavero.chipchip.fbha.inf.ParseMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadMessageTask extends PynoTaskImpl{
	private static final String TAG = "LoadMessageTask";

	
    private String mTimeStamp;
    private String docId;


	public LoadMessageTask(String conversationId, String timeStamp,
			ExecuteMessageTaskListener listener, String docId, ParseMessage parseMessage) {
		super(conversationId, listener, parseMessage);
		postUrl = "https://www.facebook.com/api/graphqlbatch/";
		mAction = "LOAD_BY_DATETIME";
		mTimeStamp = timeStamp;
		this.setDocId(docId);
		
	}
	
	public void setDocId(String docId){
		this.docId = docId;
		
		// A null docId leaves the task QUEUED so execute() will not run it, while any non-null
		// value marks it READY even if it later fails validation.
		mStatus = null == docId ? PynoTaskStatus.QUEUED : PynoTaskStatus.READY;
		// Recomputed here because the id includes docId; it is null until both docId and the
		// conversation id are longer than five characters.
		taskId = generateTaskId();
	}

	@Override
	public boolean isValidatedTask() {
		return !TextUtils.isEmpty(docId) && docId.length() > 5 && !TextUtils.isEmpty(mConversationId) && mConversationId.length() > 5;
	}

	@Override
	protected String generateTaskId() {
		// No separator follows mAction here, e.g. "LOAD_BY_DATETIME" + "123456" + "_____" + docId
		// + "_____" + timestamp.
		return isValidatedTask() ? mAction + mConversationId + SPLIT_STRING + docId + SPLIT_STRING + mTimeStamp : null;
	}

	@Override
	protected String buildPostRequest(String fBDtsg) throws Exception{
		JSONObject sendingObject = new JSONObject();
		try {
			JSONObject query_params = new JSONObject();
			query_params.put("id", mConversationId);
			// Grows with each older page: page 1 asks for 15 messages, page 3 for 45.
			query_params.put("message_limit", ""+(currentPage*MESSAGE_LIMIT));
			query_params.put("load_messages", "1");
			// Appending "000" multiplies the value by 1000 as text, e.g. "1500000000" becomes
			// "1500000000000".
			query_params.put("before", mTimeStamp+"000");
			
			JSONObject queryObject = new JSONObject();
			queryObject.put("doc_id", docId);
			queryObject.put("query_params", query_params);

			
			JSONObject queries = new JSONObject();
			queries.put("o0", queryObject);
			
			// The batch of queries is sent as a JSON string inside the outer object, not as a
			// nested object.
			sendingObject.put("queries", queries.toString());
			sendingObject.put("__a", "1");
			sendingObject.put("fb_dtsg", fBDtsg);
			
		} catch (JSONException e){
			e.printStackTrace();
		}
		return sendingObject.toString();
	}
	
	
}
