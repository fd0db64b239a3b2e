package com.github.norlafen.chatmessageview.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeUtils {
    /**
     * Formats the calendar's moment with the given pattern, in the default locale.
     */
    public static String calendarToString(Calendar calendar, String format) {
        return new SimpleDateFormat(format).format(calendar.getTime());
    }
}
