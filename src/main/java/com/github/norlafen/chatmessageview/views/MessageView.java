package com.github.norlafen.chatmessageview.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.github.norlafen.chatmessageview.models.Message;
import com.github.norlafen.chatmessageview.views.adapters.MessageAdapter;
import com.github.norlafen.chatmessageview.views.itf.LoadingMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A message list: row 0 loads older messages, date rows separate the days, and with
 * setContainNewer(true) the last row loads newer ones. A {@link MessageAdapter} set before
 * initMessages is kept; otherwise a plain one is made.
 */
public class MessageView extends ListView {
    private List<Message> mMessages = new ArrayList<>();
    private LoadingMoreListener mLoadMoreListener;
    private boolean mContainNewer;

    public MessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private MessageAdapter getMessageAdapter() {
        if (!(getAdapter() instanceof MessageAdapter)) {
            setAdapter(new MessageAdapter(getContext(), 0, new ArrayList<Object>()));
        }
        return (MessageAdapter) getAdapter();
    }

    public void initMessages(List<Message> messages) {
        mMessages = messages;
        MessageAdapter adapter = getMessageAdapter();
        adapter.setNotifyOnChange(false);
        adapter.clear();
        adapter.add(MessageAdapter.LOAD_MORE);
        String lastDate = null;
        for (Message message : messages) {
            String date = message.getDateSeparateText();
            if (!date.equals(lastDate)) {
                adapter.add(date);
                lastDate = date;
            }
            adapter.add(message);
        }
        if (mContainNewer) {
            adapter.add(MessageAdapter.LOAD_NEWER);
        }
        adapter.notifyDataSetChanged();
    }

    public void setLoadMoreListener(LoadingMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setOnBubbleClickListener(Message.OnBubbleClickListener listener) {
        getMessageAdapter().setOnBubbleClickListener(listener);
    }

    public boolean isContainNewer() {
        return mContainNewer;
    }

    public void setContainNewer(boolean containNewer) {
        mContainNewer = containNewer;
    }

    /**
     * Asks for the messages before the oldest one shown; ignored while that request runs.
     */
    public void loadMore(View view) {
        if (!getMessageAdapter().isLoading() && mLoadMoreListener != null) {
            setLoading(true);
            mLoadMoreListener.doLoadMore(mMessages.isEmpty() ? null : mMessages.get(0).getTimestamp(), view);
        }
    }

    /**
     * Asks for the messages after the newest one shown; ignored while that request runs.
     */
    public void loadNewer(View view) {
        if (!getMessageAdapter().isLoadingNewer() && mLoadMoreListener != null) {
            setLoadingNewer(true);
            mLoadMoreListener.doLoadNewer(view, mMessages.isEmpty() ? null : mMessages.get(mMessages.size() - 1).getMessageId());
        }
    }

    public void setLoading(boolean loading) {
        getMessageAdapter().setLoading(loading);
    }

    public void setLoadingNewer(boolean loadingNewer) {
        getMessageAdapter().setLoadingNewer(loadingNewer);
    }
}
