/*
 * Searches a conversation's text for a query string through the search-snippets endpoint, ten
 * snippets per page, with results parsed by ParseMessageSearchSnippet.
 */
package com.quavero.chipchip.fbha.task;

import android.text.TextUtils;

import com.quavero.chipchip.fbha.IOUtils;
import com.quavero.chipchip.fbha.inf.ExecuteMessageTaskListener;
import com.quavero.chipchip.fbha.parser.ParseMessageSearchSnippet;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchSnippetTask extends ThreadMessageTask{
	private static final String TAG = "SearchSnippetTask";

	
    private final String mSearchText;
	/**
	 * Page size for snippets, used both as the limit and as the step of the offset.
	 */
	private static int SNIPPET_LIMIT = 10;

	public SearchSnippetTask(String conversationId, boolean isThread, String searchString, ExecuteMessageTaskListener executeMessageTaskListener) {
		super(conversationId, isThread, executeMessageTaskListener, new ParseMessageSearchSnippet(searchString, conversationId, isThread));
		postUrl = "https://www.facebook.com/ajax/mercury/search_snippets.php?dpr=1.5";
		mAction = "SEARCH";
		mSearchText = searchString;
		taskId = generateTaskId();
	}


	@Override
	public boolean isValidatedTask() {
		// The search text must have at least two characters.
		return !TextUtils.isEmpty(mConversationId) && mConversationId.length() > 5 
				&& !TextUtils.isEmpty(mSearchText) && mSearchText.length() > 1;
	}

	@Override
	protected String generateTaskId() {
		// The raw search text becomes part of the id; execute() escapes it before it enters the
		// script.
		return isValidatedTask() ? mAction + SPLIT_STRING + mConversationId + SPLIT_STRING + mIsThread + SPLIT_STRING + mSearchText : null;
	}

	@Override
	protected String buildPostRequest(String fBDtsg) throws Exception{
		JSONObject sendingObject = new JSONObject();
		try {
			sendingObject.put("fb_dtsg", fBDtsg);
			sendingObject.put("__a", "1");
			// Page 1 starts at offset 0 and page 2 at 10; only loadOlder advances currentPage, so
			// loadNewer repeats the current offset.
			sendingObject.put("snippetOffset", (currentPage-1)*SNIPPET_LIMIT);
			sendingObject.put("snippetLimit", SNIPPET_LIMIT);
			String conversationKey = mIsThread ? "thread_fbid" : "other_user_fbid";
			sendingObject.put(conversationKey, mConversationId);
			sendingObject.put("query", mSearchText);
			
		} catch (JSONException e){
			IOUtils.log(TAG, e);
		}
		
		return sendingObject.toString();
	}


}
