package com.quavero.chipchip.fbha.fragment;

import android.os.Bundle;
import android.widget.Toast;

import com.github.norlafen.chatmessageview.models.Message;
import com.quavero.chipchip.fbha.R;
import com.quavero.chipchip.fbha.inf.PynoTask;
import com.quavero.chipchip.fbha.task.QueryMessageByDatetimeTask;

import java.util.List;

/**
 * Fragment displaying a message list queried by date
 */
public class MessageViewFragment extends QueryFragment {
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param messages Message list
     * @return a new instance of MessageViewFragment
     */
    public static MessageViewFragment newInstance(List<Message> messages) {
        MessageViewFragment fragment = new MessageViewFragment();
        fragment.setMessages(messages);
        return fragment;
    }

    public MessageViewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both ids must be set here, before onCreateView reads them to inflate the layout and find
        // the message view.
        contentViewId = R.layout.message_list;
        messageViewId = R.id.message_view;
    }

    @Override
    public boolean matchingTask(PynoTask task) {
        return task instanceof QueryMessageByDatetimeTask;
    }

    @Override
    public void initMessages() {
        // A null list only shows a retry toast and leaves the view empty.
        if (null == mMessages) {
            Toast.makeText(getActivity(), R.string.try_again_with_refresh, Toast.LENGTH_SHORT).show();
        } else {
            // Lets a tap on the last row request newer messages in QueryFragment's item click
            // handler.
            mMessageView.setContainNewer(true); // Only view by date need check this mode
            super.initMessages();
        }
    }
}
