/*
 * Renders a calendar as year/month/day text by passing a fixed pattern to TimeUtils.
 */
package com.github.norlafen.chatmessageview.utils;

import java.util.Calendar;

public class DateFormatter implements ITimeFormatter {

    @Override
    public String getFormattedTimeText(Calendar createdAt) {

        return TimeUtils.calendarToString(createdAt,"yyyy/MM/dd");
    }
}
