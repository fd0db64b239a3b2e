/*
 * Formats a calendar's instant as the full month name, day, year and 12-hour time with AM/PM,
 * using the default locale and time zone.
 */
package com.github.norlafen.chatmessageview.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DefaultTimeFormatter implements ITimeFormatter {

    @Override
    public String getFormattedTimeText(Calendar createdAt) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy 'at' h:mm a");
        return sdf.format(createdAt.getTime());
    }
}
