/*
 * Formats a moment as its date and then its time, using the device's date and time format
 * settings.
 */
package com.wellaren.util;

import android.content.Context;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class DateFormatter {
    /** The date and time in the user's formats, in the given time zone. */
    public static String formatDate(Context context, Date date, TimeZone timeZone) {
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        // Without these calls the formatters would use the device's default zone rather than
        // timeZone.
        dateFormat.setTimeZone(timeZone);
        timeFormat.setTimeZone(timeZone);
        return dateFormat.format(date) + " " + timeFormat.format(date);
    }
}
