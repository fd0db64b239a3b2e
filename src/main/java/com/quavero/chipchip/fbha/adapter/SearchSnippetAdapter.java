/*
 * Message adapter for search snippet rows that keeps the base adapter's row handling, except that
 * each time the base hides a row's views it also right-aligns the row's time text.
 */
package com.quavero.chipchip.fbha.adapter;

import android.content.Context;
import android.view.Gravity;

import com.github.norlafen.chatmessageview.models.Message;
import com.github.norlafen.chatmessageview.views.adapters.MessageAdapter;
import com.github.norlafen.chatmessageview.views.adapters.MessageViewHolder;

import java.util.ArrayList;

/**
 * Custom adapter for search snippet list
 */
public class SearchSnippetAdapter extends MessageAdapter {
    public SearchSnippetAdapter(Context context, int resource, ArrayList<Object> objects) {
        super(context, resource, objects);
    }

    @Override
    protected void hideView(MessageViewHolder holder, Message message) {
        // The base hiding runs first so the gravity set below is applied on top of it; a holder
        // with no time view keeps whatever the base left.
        super.hideView(holder, message);
        // Place time to right
        if (null != holder.timeText) {
            holder.timeText.setGravity(Gravity.RIGHT);
        }
    }
}
