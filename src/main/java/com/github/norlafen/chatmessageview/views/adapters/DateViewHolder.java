package com.github.norlafen.chatmessageview.views.adapters;

import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Date view
 */
public class DateViewHolder {
    /**
     * Date text.
     */
    TextView dateSeparatorText;
    /**
     * Pull to history interface
     */
    TextView loadMore;
    ProgressBar loadMoreIcon;

    /**
     * Every view field stays null until it is assigned after inflation.
     */
    public DateViewHolder(){}
}
