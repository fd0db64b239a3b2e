/*
 * Shows search snippets through SearchSnippetAdapter; tapping a snippet asks the host to open its
 * conversation at that message. The first batch, a replaced batch and a prepended batch are each
 * stored in reverse, while appended batches keep their order through the base appendMessages.
 */
package com.quavero.chipchip.fbha.fragment;

import android.os.Bundle;

import com.github.norlafen.chatmessageview.models.Message;
import com.quavero.chipchip.fbha.R;
import com.quavero.chipchip.fbha.adapter.SearchSnippetAdapter;
import com.quavero.chipchip.fbha.inf.PynoTask;
import com.quavero.chipchip.fbha.object.SnippetMessage;
import com.quavero.chipchip.fbha.task.SearchSnippetTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Displaying search snippets list fragment
 */
public class SearchSnippetFragment extends QueryFragment {

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param messages Message list
     * @return A new instance of fragment SearchSnippetFragment.
     */
    public static SearchSnippetFragment newInstance(List<Message> messages) {
        // Messages are pushed before the fragment is attached, so the list starts reversed and
        // filtered, e.g. [a, b, c] is stored as c, b, a.
        SearchSnippetFragment fragment = new SearchSnippetFragment();
        fragment.pushMessages(messages, -1, true);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentViewId = R.layout.search_snippet_list;
        messageViewId = R.id.search_snippet_view;
        // Only SnippetMessage bubbles react; the host gets the message id, conversation id and
        // thread flag, and nothing happens while detached.
        onBubbleClickListener = new Message.OnBubbleClickListener() {
            @Override
            public void onClick(Message message) {
                if (message instanceof SnippetMessage) {
                    SnippetMessage snippetMessage = (SnippetMessage) message;
                    String messageId = snippetMessage.getMessageId();
                    String conversationId = snippetMessage.getConversationId();
                    boolean isThread = snippetMessage.isThread();
                    if (null != mListener) {
                        mListener.viewSearchedConversation(messageId, conversationId, isThread, SearchSnippetFragment.this);
                    }
                }
            }
        };
    }

    @Override
    public boolean matchingTask(PynoTask pynoTask) {
        return pynoTask instanceof SearchSnippetTask;
    }

    @Override
    public void initMessages() {
        // Snippet rows are drawn by SearchSnippetAdapter, handed to the list before it is filled.
        if (null != mMessageView && null == mMessageView.getAdapter()) {
            // Only set when the view has no adapter yet, so repeated initMessages calls keep the
            // same adapter.
            mMessageView.setAdapter(new SearchSnippetAdapter(getActivity(), 0, new ArrayList<Object>()));
        }
        super.initMessages();
    }

    @Override
    protected void initCenterMessages(List<Message> messages) {
        if (mMessages == null) {
            mMessages = new ArrayList<>();
        }
        mMessages.clear();
        // Pushed reversed like newInstance, so a replaced result keeps the same order as the first
        // one.
        pushMessages(messages, -1, true);
    }

    @Override
    protected void prependMessages(List<Message> messages) {
        // Forward iteration with every insert at index 0 reverses the batch: [a, b, c] ends as c,
        // b, a ahead of the existing list.
        pushMessages(messages, 0, false);
    }
}
