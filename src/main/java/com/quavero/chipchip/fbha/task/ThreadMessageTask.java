/*
 * Adds a flag telling subclasses whether the conversation id is sent under thread keys or user
 * keys, e.g. thread_fbid versus other_user_fbid.
 */
package com.quavero.chipchip.fbha.task;

import com.quavero.chipchip.fbha.inf.ExecuteMessageTaskListener;
import com.quavero.chipchip.fbha.inf.ParseMessage;

public abstract class ThreadMessageTask extends PynoTaskImpl {
	protected boolean mIsThread;

	public ThreadMessageTask(String conversationId, boolean isThread,
			ExecuteMessageTaskListener executeMessageTaskListener, ParseMessage parseMessage) {
		super(conversationId, executeMessageTaskListener, parseMessage);
		// Assigned after the base constructor has called initParams, so the flag is still false
		// during that call.
		mIsThread = isThread;
	}

}
