package com.quavero.chipchip.fbha;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.afollestad.materialdialogs.MaterialDialog;

public class IOUtils {
    /**
     * Display density; the screens set it before MyFloatingActionButton is loaded, which reads it
     * once.
     */
    public static float sDensity = 1;

    public static void log(String tag, Exception e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }

    /**
     * Shows an indeterminate progress dialog with the given text and returns it.
     */
    public static MaterialDialog showWaitingDialog(Activity activity, int res) {
        return new MaterialDialog.Builder(activity)
                .content(res)
                .progress(true, 0)
                .show();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
