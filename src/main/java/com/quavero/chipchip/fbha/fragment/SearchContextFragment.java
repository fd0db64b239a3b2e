package com.quavero.chipchip.fbha.fragment;

import com.github.norlafen.chatmessageview.models.Message;
import com.quavero.chipchip.fbha.inf.PynoTask;
import com.quavero.chipchip.fbha.task.SearchContextTask;

import java.util.List;

/**
 * Finding and rendering results fragment
 */
public class SearchContextFragment extends MessageViewFragment {
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param messages Message list
     * @return a new instance of SearchContextFragment
     */
    public static SearchContextFragment newInstance(List<Message> messages) {
        // Inherits MessageViewFragment's layout and newer-loading mode; only the task type it
        // accepts differs.
        SearchContextFragment fragment = new SearchContextFragment();
        fragment.setMessages(messages);
        return fragment;
    }

    @Override
    public boolean matchingTask(PynoTask pynoTask) {
        // Only SearchContextTask results are routed to this fragment.
        return pynoTask instanceof SearchContextTask;
    }
}
