package com.quavero.chipchip.fbha.enums;

/**
 * Status of task
 */
public enum PynoTaskStatus {
    /**
     * Values passed to PynoTask.setStatus to track a task's progress.
     */
    QUEUED, DONE, READY, ERROR, RUNNING
}
