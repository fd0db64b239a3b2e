package com.quavero.chipchip.fbha.inf;

/**
 * Handle facebook message action
 */
public interface FbMessageLoader {
    /**
     * Loads messages using the given message id.
     */
    void loadBy(String messageId);
}
