/*
 * Contract for a message-loading task: it executes, renders a raw result string, finishes, and
 * reports its id, ready and queued checks and loading direction. loadOlder and loadNewer take the
 * requesting fragment, and loadNewer also takes the selected message id.
 */
package com.quavero.chipchip.fbha.inf;

import com.quavero.chipchip.fbha.enums.LoadingDirection;
import com.quavero.chipchip.fbha.enums.PynoTaskStatus;
import com.quavero.chipchip.fbha.fragment.QueryFragment;

/**
 * Task callback interface
 */
public interface PynoTask {
    boolean renderResult(String result);
    void finishExecute();
    void execute();
    String getTaskId();
    void setStatus(PynoTaskStatus status);
    boolean isReady();
    boolean isQueued();
    boolean isValidatedTask();
    LoadingDirection getLoadingDirection();
    void loadOlder(QueryFragment queryFragment);
    void loadNewer(QueryFragment queryFragment, String selectedMsgId);
    boolean isFirstPage();
}
