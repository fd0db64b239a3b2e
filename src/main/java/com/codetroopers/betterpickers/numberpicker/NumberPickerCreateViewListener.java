/*
 * Callback handed a number picker dialog's newly created view so the caller can adjust it.
 */
package com.codetroopers.betterpickers.numberpicker;

import android.view.View;

public interface NumberPickerCreateViewListener {
    public void onCreateViewUpdate(View customView);
}
