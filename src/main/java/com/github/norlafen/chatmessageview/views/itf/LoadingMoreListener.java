/*
 * Callbacks for fetching older messages before a timestamp and newer ones after a message id.
 */
package com.github.norlafen.chatmessageview.views.itf;

import android.view.View;

public interface LoadingMoreListener {
    void doLoadMore(String oldestMessageTimestamp, View loadMoreView);

    void doLoadNewer(View waitingLoadingView, String lastMessageId);
}
