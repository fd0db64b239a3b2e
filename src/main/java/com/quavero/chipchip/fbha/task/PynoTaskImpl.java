/*
 * Base for tasks that fetch a conversation's messages by posting form data from inside a web page
 * through injected JavaScript. A subclass supplies the URL, the validation rule, the task id and
 * the request body, and execute() fills the shared template sSendingPostJs with them and hands the
 * resulting javascript: URL to the listener. loadOlder and loadNewer bump page counters and set
 * the direction before executing, and finishExecute rolls those counters back when the status is
 * ERROR. renderResult passes the response to the parser and, if it yields messages, to the
 * listener for display.
 */
package com.quavero.chipchip.fbha.task;

import android.text.TextUtils;

import com.github.norlafen.chatmessageview.models.Message;
import com.quavero.chipchip.fbha.IOUtils;
import com.quavero.chipchip.fbha.enums.LoadingDirection;
import com.quavero.chipchip.fbha.enums.PynoTaskStatus;
import com.quavero.chipchip.fbha.fragment.QueryFragment;
import com.quavero.chipchip.fbha.inf.ExecuteMessageTaskListener;
import com.quavero.chipchip.fbha.inf.ParseMessage;
import com.quavero.chipchip.fbha.inf.PynoTask;

import java.util.List;

import org.json.JSONException;

public abstract class PynoTaskImpl implements PynoTask {
	protected static final String SPLIT_STRING = "_____";
	protected static final String SEARCH_CONTEXT_URL = "https://www.facebook.com/ajax/mercury/search_context.php?dpr=1.5";
    private static final String TAG = "PynoTaskImpl";
    /**
     * Messages per page for paged history requests, multiplied by currentPage in subclasses.
     */
    protected static final int MESSAGE_LIMIT = 15;
    protected String mConversationId;
    protected String taskId;
    protected PynoTaskStatus mStatus;
    /**
     * Starts at 1 and rises only in loadOlder, so isFirstPage() is true until the first older page
     * is requested.
     */
    protected int currentPage;
    /**
     * Extra pages loaded upward beyond the first request, starting at 0.
     */
    protected int currentUpPage;
    protected ExecuteMessageTaskListener mExecuteMessageTaskListener;
    protected ParseMessage mParseMessage;
	protected String postUrl;
	protected String mAction;
	protected QueryFragment mQueryFragment;
	protected LoadingDirection mLoadingDirection;
	protected String mLastMessageId;
	/**
	 * Extra pages loaded downward, starting at 0 and raised only by loadNewer.
	 */
	protected int currentDownPage;
	
	
	/**
	 * Script template with placeholders zzzzz, xxxxx and yyyyy, shared by every task and not
	 * assigned in this class.
	 */
	public static String sSendingPostJs;
	/**
	 * Base window size for search-context requests; PAGE_LIMIT is added once per extra page in a
	 * direction.
	 */
	protected static int LIMIT = 6;
	protected static int PAGE_LIMIT = 10;

	public PynoTaskImpl(String conversationId,
					   ExecuteMessageTaskListener executeMessageTaskListener,
					   ParseMessage parseMessage) {
		super();

		mConversationId = conversationId;
        mExecuteMessageTaskListener = executeMessageTaskListener;
        mParseMessage = parseMessage;
		// The parser receives this task before the subclass constructor body runs, so postUrl,
		// mAction and taskId are still unset during that call.
		mParseMessage.initParams(this);
        currentPage = 1;
		mLoadingDirection = LoadingDirection.CENTER;
		currentUpPage = 0;
		currentDownPage = 0;
	}



	@Override
	public boolean isValidatedTask() {
		// Returns false, so a subclass that does not override this never executes.
		return false;
	}
	
	protected abstract String generateTaskId();
	
	protected abstract String buildPostRequest(String fBDtsg) throws Exception;

	@Override
	public boolean isFirstPage(){
		return currentPage <= 1;
	}
	
	
	@Override
	public LoadingDirection getLoadingDirection(){
		return mLoadingDirection;
	}



	@Override
	public void execute(){
		// A task that is invalid or not READY sends nothing and is only marked QUEUED.
		if(isValidatedTask() && isReady()){
			mStatus = PynoTaskStatus.RUNNING;
			String fBDtsg = null;
			try{
				if(null != mExecuteMessageTaskListener){
					fBDtsg = mExecuteMessageTaskListener.getFBDtsg();
				}
				// A missing token throws into the catch below, which logs it and leaves the status
				// RUNNING.
				if(TextUtils.isEmpty(fBDtsg)) throw new Exception("fBDtsg must not empty");
				
				String sendingData = buildPostRequest(fBDtsg);
				if(!TextUtils.isEmpty(sendingData)){


					// Fill the script template: zzzzz = url, xxxxx = post data, yyyyy = task id
					String jsText = sSendingPostJs.replace("zzzzz", postUrl).replace("xxxxx", escapeJsonForScript(sendingData));
					jsText = jsText.replace("yyyyy", escapeJsStringContent(taskId));
					// Line breaks are removed so the whole script fits on a single javascript:
					// URL.
					jsText = jsText.replaceAll("[\n\r]", "");
					String postJsData = "javascript:(function () {" + jsText + "})()";
					if(null != mExecuteMessageTaskListener){
						mExecuteMessageTaskListener.doExecute(postJsData);
					}
				}else {
					IOUtils.log(TAG, new Exception("sending data is empty"));
				}
			}catch(Exception e){
				IOUtils.log(TAG, e);
			}
		}else{
			setStatus(PynoTaskStatus.QUEUED);
		}
	}

	private static String escapeJsStringContent(String value) {
		if (value == null) return null;
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * Escapes only quote, backtick, dollar, percent, angle brackets and U+2028/U+2029, leaving the
	 * rest of the JSON unchanged; percent would otherwise be read as a URL escape in the
	 * javascript: URL.
	 */
	private static String escapeJsonForScript(String json) {
		StringBuilder sb = new StringBuilder(json.length());
		for (int i = 0; i < json.length(); i++) {
			char c = json.charAt(i);
			if (c == '\'' || c == '`' || c == '$' || c == '%' || c == '<' || c == '>'
					|| c == 0x2028 || c == 0x2029) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public boolean isReady() {
		return mStatus == PynoTaskStatus.READY;
	}

	@Override
	public String getTaskId() {
		return taskId;
	}

	@Override
	public boolean isQueued() {
		return mStatus == PynoTaskStatus.QUEUED;
	}

	@Override
	public void setStatus(PynoTaskStatus status) {
		mStatus = status;
	}



	@Override
	public void finishExecute() {
		// On ERROR, undoes the page increments made by loadOlder or loadNewer, so the next
		// request asks for the same page again.
		if(mStatus == PynoTaskStatus.ERROR){
			// UP undoes both counters raised by loadOlder, DOWN only the one raised by loadNewer,
			// e.g. after one failed loadOlder currentPage goes back from 2 to 1.
			switch (mLoadingDirection){
				case UP:
					currentPage --;
					currentUpPage --;
					break;
				case DOWN:
					currentDownPage --;
					break;
				default:
					break;
			}
		}
		if(null != mQueryFragment){
			mQueryFragment.hideLoadingProgress(mLoadingDirection);
		}
	}
	
	@Override
    public void loadOlder(QueryFragment queryFragment){
    	mQueryFragment = queryFragment;
    	// Forcing READY lets execute() run again after an earlier QUEUED or ERROR status, provided
    	// validation passes.
    	setStatus(PynoTaskStatus.READY);
		currentPage++;
		currentUpPage++;
		mLoadingDirection = LoadingDirection.UP;
		execute();
	}

	@Override
	public void loadNewer(QueryFragment queryFragment, String lastMessageId){
		mQueryFragment = queryFragment;
		// Kept for subclasses that page downward from a known message.
		mLastMessageId = lastMessageId;
		setStatus(PynoTaskStatus.READY);
		currentDownPage ++;
		mLoadingDirection = LoadingDirection.DOWN;
		execute();
	}

	@Override
	public boolean renderResult(String respondText){
		// True means failure: the parser returned null or threw JSONException.
		boolean couldNotParse = true;
		try{
			
			couldNotParse = parseAndDisplayResults(respondText);
			
		}catch(JSONException e){
			IOUtils.log(TAG, e);
		}
		
		return couldNotParse;
	}
	
	
	protected boolean parseAndDisplayResults(String respondText) throws JSONException{
		boolean couldNotParse = true;
		List<Message> messages = mParseMessage.buildGotMessages(respondText);
		// Only null counts as unparsed, so an empty list is still displayed.
		if(null != messages){
			mExecuteMessageTaskListener.displayMessages(messages, mParseMessage);
			couldNotParse = false;
		}
		return couldNotParse;
	}



}
