/*
 * Callback pair for a tap and a long press on a row position.
 */
package com.quavero.chipchip.fbha.inf;

import android.view.View;

public interface ClickListener {
    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
