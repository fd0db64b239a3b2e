/*
 * Drives message searches and date queries for the hosting activity. It builds tasks, holds them
 * until the conversation page is loaded, runs them, hands returned results to the right task and
 * shows the messages in fragments. The current conversation id comes from the page URL through the
 * thread-id mapping filled by extractMappingThreadIds, and the thread flag is set at the same
 * time. handleTask either queues a task and asks the listener to load the conversation URL, or
 * runs it at once; executeQueuedTasks later starts the queued ones. messageRespondCallback finds a
 * task by id, lets it parse the result and then calls finishLoadMessage; task execution,
 * completion and dialog dismissal are posted to the UI thread.
 */
package com.quavero.chipchip.fbha.object;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.norlafen.chatmessageview.models.Message;
import com.quavero.chipchip.fbha.IOUtils;
import com.quavero.chipchip.fbha.R;
import com.quavero.chipchip.fbha.enums.LoadingDirection;
import com.quavero.chipchip.fbha.enums.PynoTaskStatus;
import com.quavero.chipchip.fbha.fragment.MessageViewFragment;
import com.quavero.chipchip.fbha.fragment.QueryFragment;
import com.quavero.chipchip.fbha.fragment.SearchContextFragment;
import com.quavero.chipchip.fbha.fragment.SearchSnippetFragment;
import com.quavero.chipchip.fbha.inf.DataAction;
import com.quavero.chipchip.fbha.inf.ExecuteMessageTaskListener;
import com.quavero.chipchip.fbha.inf.ParseMessage;
import com.quavero.chipchip.fbha.inf.PynoTask;
import com.quavero.chipchip.fbha.parser.ParseMessageSearchContext;
import com.quavero.chipchip.fbha.parser.ParseMessageSearchSnippet;
import com.quavero.chipchip.fbha.parser.QueryMessageByDatetimeParser;
import com.quavero.chipchip.fbha.task.QueryMessageByDatetimeTask;
import com.quavero.chipchip.fbha.task.SearchContextTask;
import com.quavero.chipchip.fbha.task.SearchSnippetTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class RequestHandle {

    public static final String FRAGMENT_TAG = "FRAGMENT_TAG";
    private static final String TAG = "RequestHandle";
    private final Activity mActivity;
    private final DataAction mDataAction;
    /**
     * Tasks that are waiting or expecting results. Callbacks look tasks up here by id, so a
     * removed task can no longer receive its result.
     */
    protected List<PynoTask> mMessageTasks;
    private boolean mIsThread;
    /**
     * Keeps its previous value when a URL is not a read-message URL with tid; it is set to null
     * when the tid has no mapping.
     */
    private String mConversationId;
    /**
     * Maps numeric thread ids to conversation ids, as parsed by extractMappingThreadIds.
     */
    private ConcurrentHashMap<String, String> mThreadMapping;
    /**
     * Set only when the activity implements the listener. While it is null, handleTask cannot
     * queue a task behind a page load.
     */
    private ExecuteMessageTaskListener mRequestListener;
    /**
     * Only the latest waiting dialog is kept; showing a new one replaces the reference.
     */
    private MaterialDialog waitingDialog;

    public RequestHandle(Activity activity, DataAction dataAction) {
        mActivity = activity;
        this.mDataAction = dataAction;
        this.mMessageTasks = new ArrayList<>();
        this.mThreadMapping = new ConcurrentHashMap<String, String>();

        if (activity instanceof ExecuteMessageTaskListener) {
            this.mRequestListener = (ExecuteMessageTaskListener) activity;
        }
    }

    //////////////////// SEARCH FUNCTIONS /////////////////////////////////
    public void showSearchBox(final String curl) {
        // Without a validated user the input dialog is not shown, only a toast.
        if (mDataAction.isValidatedUser()) {
            try {
                // The dialog limits input to 2 to 20 characters; handleSearch checks the
                // 2-character minimum again.
                new MaterialDialog.Builder(mActivity)
                        .inputRangeRes(2, 20, R.color.redPrimaryDark)
                        .positiveColorRes(R.color.splashEnd)
                        .widgetColorRes(R.color.splashEnd)
                        .input(null, null, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                handleSearch(input.toString(), curl);
                            }
                        })
                        .show();
            } catch (Exception e) {
                IOUtils.log(TAG, e);
                Toast.makeText(mActivity, R.string.try_again_with_refresh, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mActivity, R.string.try_again_with_refresh, Toast.LENGTH_SHORT).show();
        }
    }


    private void handleSearch(String text, String curl) {
        if (mDataAction.isValidatedUser()) {
            // Text shorter than 2 characters shows a toast and sends nothing.
            if (!TextUtils.isEmpty(text) && text.length() >= 2) {
                // The dialog is shown before sending so that handleTask can hide it when the task
                // cannot be sent.
                waitingDialog = IOUtils.showWaitingDialog(mActivity, R.string.please_wait);
                sendSearchQuery(text, curl);
                View v = mActivity.getCurrentFocus();
                if (v != null) {
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            } else {
                Toast.makeText(mActivity, R.string.more_2character, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void sendSearchQuery(String text, String curl) {
        mConversationId = getConversationIDIfExist(curl);
        // Walks backwards so removing an index does not skip the next element; earlier snippet
        // tasks are dropped, so their late results no longer find a task.
        for (int i = mMessageTasks.size() - 1; i >= 0; i--) {
            if (mMessageTasks.get(i) instanceof SearchSnippetTask) {
                mMessageTasks.remove(i);
            }
        }
        PynoTask task = new SearchSnippetTask(mConversationId, mIsThread, text, mRequestListener);

        handleTask(curl, task);
    }


    private void executeTask(final PynoTask task) {
        if (task != null) {
            // Whatever thread calls this, execute runs on the UI thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    task.execute();
                }
            });
        }
    }

    /**
     * Pairs with handleTask, which queues a task and loads the conversation page; each task still
     * QUEUED is marked READY and started.
     */
    public void executeQueuedTasks(String url) {
        for (PynoTask task : mMessageTasks) {
            if (task.isQueued()) {
                task.setStatus(PynoTaskStatus.READY);
                executeTask(task);
            }
        }
    }

    public String getConversationIDIfExist(String curl) {
        //set conversation_id
        if (curl.contains("m.facebook.com/messages/read") && curl.contains("tid=")) {
            // Only the part of tid before the first ':' is used. For example, a first part of
            // "id.123" gives tid "123" with mIsThread true, while "123" gives mIsThread false.
            String[] splits = Uri.parse(curl).getQueryParameter("tid").split(":");
            if (splits.length > 0) {
                String tid = splits[0].replaceAll("[^0-9]", "");
                mIsThread = splits[0].startsWith("id.");
                // A tid missing from the mapping sets the conversation id to null, and handleTask
                // then shows the conversation_undefined toast.
                mConversationId = mThreadMapping.get(tid);
            }
        }
        return mConversationId;
    }

    public void extractMappingThreadIds(String mappings) {
        if (!TextUtils.isEmpty(mappings)) {
            // Expects comma-separated pairs joined by '_'. For example, "123_abc,456_def" maps 123
            // to abc and 456 to def; an entry with nothing after '_' is skipped, and parts after
            // the second are ignored.
            String[] cIds = mappings.split(",");
            for (int i = 0; i < cIds.length; i++) {
                String[] pairs = cIds[i].split("_");
                if (pairs.length > 1 && !TextUtils.isEmpty(pairs[1])) {
                    // A repeated thread id replaces the earlier mapping.
                    mThreadMapping.put(pairs[0], pairs[1]);
                    Log.e("trace-extractMapping", pairs[0] + " : " + pairs[1]);
                }
            }
        }
    }

    public void queryByTimeStamp(String timeStamp, String curl) {
        mConversationId = getConversationIDIfExist(curl);

        for (int i = mMessageTasks.size() - 1; i >= 0; i--) {
            if (mMessageTasks.get(i) instanceof QueryMessageByDatetimeTask) {
                mMessageTasks.remove(i);
            }
        }

        // Built from the conversation and thread flag just resolved from curl.
        PynoTask task = new QueryMessageByDatetimeTask(mConversationId, mIsThread, timeStamp, mRequestListener, mDataAction.getUserId());
        // An invalid task is not stored and only a toast is shown; older date tasks were already
        // removed above.
        if (task.isValidatedTask()) {
            waitingDialog = IOUtils.showWaitingDialog(mActivity, R.string.please_wait);
            handleTask(curl, task);
        } else {
            Toast.makeText(mActivity, R.string.try_again_with_refresh, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Off the home conversation page, the task replaces all queued tasks and waits while the
     * conversation URL loads. On that page it runs at once. Without a conversation id a toast is
     * shown; the waiting dialog is hidden whenever the task is not sent.
     */
    private void handleTask(String curl, PynoTask task) {
        if (mConversationId != null && task != null) {
            String url = mActivity.getString(R.string.message_conversation, mConversationId);
            if (!curl.contains(mActivity.getString(R.string.message_home_conversation))) {
                if (mRequestListener != null) {
                    // Clearing drops every other task, including any still expecting a result, so
                    // the next executeQueuedTasks starts only this one.
                    mMessageTasks.clear();
                    task.setStatus(PynoTaskStatus.QUEUED);
                    mMessageTasks.add(task);
                    mRequestListener.loadUrl(url, false);
                } else {
                    hideWaitingDialog();
                }
            } else {
                task.setStatus(PynoTaskStatus.READY);
                mMessageTasks.add(task);
                executeTask(task);
            }
        } else {
            Toast.makeText(mActivity, R.string.conversation_undefined, Toast.LENGTH_SHORT).show();
            hideWaitingDialog();
        }
    }

    /**
     * Marks the task ERROR or DONE, posts finishExecute to the UI thread and hides the waiting
     * dialog; an error also shows a toast. With a null task, only the dialog handling runs.
     */
    public void finishLoadMessage(final PynoTask task, boolean error) {
        if (error) {
            Toast.makeText(mActivity, R.string.error_respond_message, Toast.LENGTH_SHORT).show();
            if (task != null) {
                task.setStatus(PynoTaskStatus.ERROR);
            }
        } else if (task != null) {
            task.setStatus(PynoTaskStatus.DONE);
        }

        if (task != null) {
            try {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        task.finishExecute();
                    }
                });

            } catch (Exception e) {
                IOUtils.log(TAG, e);
            }
        }
        hideWaitingDialog();
    }

    public void hideWaitingDialog() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            try {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        waitingDialog.dismiss();
                    }
                });
            } catch (Exception e) {
                IOUtils.log(TAG, e);
            }
        }
    }

    /**
     * A true return from renderResult counts as an error. An unknown id gives a null task, so no
     * toast is shown and finishLoadMessage only hides the dialog.
     */
    public void messageRespondCallback(String jsText, String taskId) {
        final PynoTask task = getTaskById(taskId);
        boolean couldNotParse = false;
        if (task != null) {
            couldNotParse = task.renderResult(jsText);
        }
        final boolean finalCouldNotParse = couldNotParse;
        // finishLoadMessage runs on the UI thread from here, and it posts finishExecute once more
        // from there.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finishLoadMessage(task, finalCouldNotParse);
            }
        });
    }


    /**
     * Returns the first task with this id, or null for an empty id or when no task matches.
     */
    public PynoTask getTaskById(String taskId) {
        if (!TextUtils.isEmpty(taskId)) {
            for (PynoTask task : mMessageTasks) {
                if (taskId.equals(task.getTaskId())) {
                    return task;
                }
            }
        }
        return null;
    }


    public void loadMoreMessages(QueryFragment queryFragment) {
        // Only the first task the fragment claims gets the request; a null fragment matches
        // nothing.
        for (PynoTask task : mMessageTasks) {
            if (queryFragment != null && queryFragment.matchingTask(task)) {
                task.loadOlder(queryFragment);
                break;
            }
        }
    }

    public void loadNewerMessages(QueryFragment queryFragment, String lastMessageId) {
        for (PynoTask task : mMessageTasks) {
            if (queryFragment != null && queryFragment.matchingTask(task)) {
                task.loadNewer(queryFragment, lastMessageId);
                break;
            }
        }
    }

    /**
     * Fragments are tagged with the parser's simple class name, so each parser type has at most
     * one fragment under its tag.
     */
    public void displayMessagesByType(final List<Message> messages, ParseMessage parseMessage) {
        boolean addBackStack = false;
        FragmentManager fragmentManager = mActivity.getFragmentManager();
        String tag = parseMessage.getClass().getSimpleName();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);

        // With no fragment yet, one is created for the three known parser types; any other parser
        // leaves fragment null and nothing is shown.
        if (fragment == null) {
            try {
                if (parseMessage instanceof ParseMessageSearchContext) {
                    fragment = SearchContextFragment.newInstance(messages);
                    addBackStack = true;
                } else if (parseMessage instanceof ParseMessageSearchSnippet) {
                    fragment = SearchSnippetFragment.newInstance(messages);
                    addBackStack = true;
                } else if (parseMessage instanceof QueryMessageByDatetimeParser) {
                    fragment = MessageViewFragment.newInstance(messages);
                    addBackStack = true;
                }

            } catch (Exception e) {
                IOUtils.log(TAG, e);
            }
        } else if (fragment instanceof QueryFragment) {
            final PynoTask pynoTask = parseMessage.getTask();
            if (pynoTask != null) {
                final QueryFragment qf = (QueryFragment) fragment;

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        qf.addMessages(messages, pynoTask);
                    }
                });
                addBackStack = pynoTask.getLoadingDirection() == LoadingDirection.CENTER;

            }
        }

        if (fragment != null) {
            try {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                // Uses the same tag as the lookup above, so later results find this fragment
                // through findFragmentByTag.
                ft.replace(R.id.message_content_view, fragment, tag);
                if (addBackStack) {
                    ft.addToBackStack(tag);
                }
                // commitAllowingStateLoss lets the transaction go through even after the activity
                // state is saved, and executePendingTransactions applies it at once so the
                // fragment can be found right away.
                ft.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
                IOUtils.hideKeyboard(mActivity);
            } catch (Exception e) {
                IOUtils.log(TAG, e);
            }
        }

    }

    public void loadSearchedConversation(String messageId, String conversationId, boolean isThread, QueryFragment queryFragment) {
        waitingDialog = IOUtils.showWaitingDialog(mActivity, R.string.please_wait);
        for (int i = mMessageTasks.size() - 1; i >= 0; i--) {
            if (mMessageTasks.get(i) instanceof SearchContextTask) {
                mMessageTasks.remove(i);
            }
        }
        PynoTask task = new SearchContextTask(conversationId, isThread, messageId, mRequestListener, mDataAction.getUserId());
        // Passing the home conversation string makes handleTask treat the page as already open and
        // run the task at once. handleTask still checks mConversationId, so with no resolved
        // conversation it shows a toast instead.
        handleTask(mActivity.getString(R.string.message_home_conversation), task);
    }

    /**
     * Returns true when the caller may go back in the web view: with an empty back stack, when
     * popping the last entry, or when messagesView is null. For example, with 2 entries it pops
     * one and returns false; with 1 it hides messagesView, pops it and returns true.
     */
    public boolean canBackWeb(View messagesView) {
        boolean back = true;
        if (messagesView != null) {
            FragmentManager fragmentManager = mActivity.getFragmentManager();
            if (fragmentManager.getBackStackEntryCount() >= 1) {
                back = fragmentManager.getBackStackEntryCount() == 1;
                if (fragmentManager.getBackStackEntryCount() == 1) {
                    messagesView.setVisibility(View.GONE);
                }
                fragmentManager.popBackStack();
            } else {
                messagesView.setVisibility(View.GONE);
            }
        }
        return back;
    }
}
