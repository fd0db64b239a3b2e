package com.github.norlafen.chatmessageview.utils;

import java.util.Calendar;

/**
 * Turns a message's time into the text a row shows.
 */
public interface ITimeFormatter {
    String getFormattedTimeText(Calendar createdAt);
}
