/*
 * Base fragment that shows a message list in a MessageView and keeps that list in mMessages.
 * Subclasses set contentViewId and messageViewId in onCreate, which runs before onCreateView
 * inflates the layout, finds the view and calls initMessages. Taps on the first row, or on the
 * last row when newer messages exist, start loading; the view then calls doLoadMore or
 * doLoadNewer, which forward to the host activity, which must implement
 * OnFragmentInteractionListener. Results return through addMessages, which merges them by the
 * task's loading direction and re-initialises the view with the whole list.
 */
package com.quavero.chipchip.fbha.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.github.norlafen.chatmessageview.models.Message;
import com.github.norlafen.chatmessageview.views.MessageView;
import com.github.norlafen.chatmessageview.views.itf.LoadingMoreListener;
import com.quavero.chipchip.fbha.R;
import com.quavero.chipchip.fbha.enums.LoadingDirection;
import com.quavero.chipchip.fbha.inf.PynoTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment need to re-implement for other fragment to implement onAttach callback
 */
public abstract class QueryFragment extends Fragment implements LoadingMoreListener {
    /**
     * Layout inflated by onCreateView; it stays zero unless a subclass sets it in onCreate.
     */
    protected int contentViewId;
    /**
     * Id of the MessageView inside that layout; onCreateView casts the found view, so the id must
     * name a MessageView.
     */
    protected int messageViewId;
    /**
     * Optional; initMessages hands it to the view only when it is non-null.
     */
    protected Message.OnBubbleClickListener onBubbleClickListener;
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Set in onAttach and cleared in onDetach; the load callbacks do nothing while it is null.
     */
    protected OnFragmentInteractionListener mListener;
    protected MessageView mMessageView;
    /**
     * The list handed to the view on every initMessages; it stays null until messages are set or
     * pushed.
     */
    protected List<Message> mMessages;

    public QueryFragment() {
        // Required empty constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here because onCreateView registers it, and onCreate always runs before
        // onCreateView.
        itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // Position 0 loads older messages; the last row loads newer ones only while the
                // view reports newer messages exist, e.g. with 20 rows a tap at position 19.
                if (pos == 0) { // Top
                    mMessageView.loadMore(view);
                } else if ((pos == adapterView.getCount() - 1) && mMessageView.isContainNewer()) { // Bottom
                    mMessageView.loadNewer(view);
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(contentViewId, container, false);
        mMessageView = (MessageView) view.findViewById(messageViewId);
        mMessageView.setOnItemClickListener(itemClickListener);
        mMessageView.setVisibility(View.VISIBLE);
        // Runs only after mMessageView is found, because initMessages needs both the view and
        // mMessages.
        initMessages();
        return view;
    }

    public void setMessages(List<Message> messages) {
        this.mMessages = messages;
    }

    public List<Message> getMessages() {
        return mMessages;
    }

    /**
     * mMessages is not kept, so a fragment recreated through the empty constructor starts with no
     * messages.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Intentionally does not save state
    }

    @Override
    public void doLoadMore(String oldestMsgTimestamp, View v) {
        // Forwards the oldest timestamp together with this fragment, so the host knows which list
        // asked.
        if (mListener != null) {
            mListener.seeOlderMessages(oldestMsgTimestamp, this);
        }
    }

    @Override
    public void doLoadNewer(View view, String messageId) {
        if (mListener != null) {
            mListener.seeNewerMessages(this, messageId);
        }
    }

    /**
     * The host must implement the listener, or attaching throws; on platforms with this overload,
     * the super call can also reach onAttach(Activity), and assigning the same listener twice is
     * harmless.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof QueryFragment.OnFragmentInteractionListener) {
            mListener = (QueryFragment.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof QueryFragment.OnFragmentInteractionListener) {
            mListener = (QueryFragment.OnFragmentInteractionListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops load requests from reaching a host the fragment has left.
        mListener = null;
    }

    /**
     * Adds the batch at the end in its given order, skipping ids already present.
     */
    protected void appendMessages(List<Message> messages) {
        pushMessages(messages, -1, false);
    }

    /**
     * Walks the batch backwards inserting each at index 0: for [a, b, c], c goes in, then b at 0,
     * then a at 0, giving a, b, c ahead of the old first message.
     */
    protected void prependMessages(List<Message> messages) {
        pushMessages(messages, 0, true);
    }

    /**
     * Insert each message not already contained into the list
     *
     * @param messages        list of {@link Message}
     * @param index           insert position; if negative then append at the end
     * @param shouldInvertion invert order
     */
    protected void pushMessages(List<Message> messages, int index, boolean shouldInvertion) {
        // Null or empty input returns at once and leaves mMessages untouched, even when it is
        // null.
        if (null != messages && messages.size() > 0) {
            Message message;
            if (mMessages == null) {
                mMessages = new ArrayList<>();
            }
            int start = (shouldInvertion) ? messages.size() - 1 : 0;
            int stop = (shouldInvertion) ? 0 : messages.size() - 1;
            int j;
            Message tMessage;
            // The direction is fixed by start and stop: inverted with three messages gives start
            // 2, stop 0 and i runs 2, 1, 0; otherwise it runs 0, 1, 2. A single message gives
            // start equal to stop, and the descending branch runs once.
            for (int i = start; (start >= stop) ? i >= stop : i <= stop; i += (start >= stop) ? -1 : 1) {
                message = messages.get(i);
                String messageId = message.getMessageId();
                // Messages with a null or empty id are skipped, since the duplicate check matches
                // on id.
                if (TextUtils.isEmpty(messageId)) {
                    continue;
                }
                boolean contained = false;
                // Check duplicate
                for (j = 0; j < mMessages.size(); j++) {
                    tMessage = mMessages.get(j);
                    if (messageId.equals(tMessage.getMessageId())) {
                        contained = true;
                        break;
                    }
                }
                if (!contained) {
                    // Every insert with a fixed index lands in the same slot, so the loop
                    // direction alone decides the final order.
                    if (index >= 0) {
                        mMessages.add(index, message);
                        continue;
                    }
                    mMessages.add(message);
                }
            }
        }
    }

    /**
     * Hide loading progress dialog from message view
     *
     * @param loadingDirection loading at on direction
     */
    public void hideLoadingProgress(LoadingDirection loadingDirection) {
        if (null != mMessageView) {
            // CENTER leaves both loading indicators as they are.
            switch (loadingDirection) {
                case UP:
                    mMessageView.setLoading(false);
                    break;
                case DOWN:
                    mMessageView.setLoadingNewer(false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Add priority messages into message list
     *
     * @param messages list messages added
     * @param pynoTask {@link PynoTask}
     */
    public boolean addMessages(List<Message> messages, PynoTask pynoTask) {
        // A null task returns false and changes nothing; otherwise the batch is merged by
        // direction and the whole list is re-shown, even when the batch was empty.
        boolean added = false;
        if (null != pynoTask) {
            added = true;
            switch (pynoTask.getLoadingDirection()) {
                case UP:
                    prependMessages(messages);
                    break;
                case DOWN:
                    appendMessages(messages);
                    break;
                case CENTER:
                    initCenterMessages(messages);
                    break;
            }
            initMessages();
        }
        return added;
    }

    /**
     * Replaces the whole list in the given order, without the id and duplicate filtering that
     * pushMessages applies.
     */
    protected void initCenterMessages(List<Message> messages) {
        if (mMessages == null) {
            mMessages = new ArrayList<>();
        }
        mMessages.clear();
        mMessages.addAll(0, messages);
    }

    /**
     * Check task start by current fragment
     *
     * @param pynoTask {@link PynoTask}
     * @return boolean
     */
    public abstract boolean matchingTask(PynoTask pynoTask);

    /**
     * Init list message view
     */
    public void initMessages() {
        // Needs both a view and a list; if either is missing, including a call before
        // onCreateView, a toast asks the user to refresh instead.
        if (mMessages != null && mMessageView != null) {
            mMessageView.initMessages(mMessages);
            // Registers this fragment so the view's load requests arrive at doLoadMore and
            // doLoadNewer.
            mMessageView.setLoadMoreListener(this);
            if (null != onBubbleClickListener) {
                mMessageView.setOnBubbleClickListener(onBubbleClickListener);
            }
        } else {
            Toast.makeText(getActivity(), R.string.try_again_with_refresh, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Host callbacks: the older and newer requests carry the requesting fragment, and
     * viewSearchedConversation is raised from snippet taps.
     */
    public interface OnFragmentInteractionListener {

        void seeOlderMessages(String oldestMessageTimestamp, QueryFragment queryFragment);

        void seeNewerMessages(QueryFragment queryFragment, String messageId);

        void viewSearchedConversation(String messageId, String conversationId, boolean isThread, QueryFragment queryFragment);
    }
}
