/*
 * Date helpers built around one fixed pattern, yyyy-MM-dd'T'HH:mm:ss. They format and parse, build
 * current or past date strings, pull out the year and month, and compare dates by calendar day by
 * moving both sides to the same end-of-day time. Every call creates its own SimpleDateFormat or
 * Calendar, so no formatter or calendar is shared between calls. All methods use the default
 * locale except isOverHours.
 */
package com.garrofen.runnersplaza.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings({"unused"})
public class DateUtil {

    private static final String DEFAULT_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    // A null date gives an empty string instead of throwing.
    public static String format(Date date) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(DEFAULT_FORMAT, Locale.getDefault());
        return dateFormat.format(date);
    }

    public static String format(Date date, String format) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        return dateFormat.format(date);
    }

    // Empty or null text gives null. Otherwise parse reads from the start of the text and throws
    // ParseException if that start doesn't match the pattern; text after a valid prefix is
    // ignored.
    public static Date parse(String date) throws ParseException {
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(DEFAULT_FORMAT, Locale.getDefault());
        return format.parse(date);
    }

    public static Calendar getCalendar(Date date) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTime(date);
        return calendar;
    }

    public static String getDisplayCurrentDate() {
        return getDisplayCurrentDate(DEFAULT_FORMAT);
    }

    public static String getDisplayCurrentDate(String format) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        return format(calendar.getTime(), format);
    }

    // Subtracting days rolls across months, e.g. March 2 of a non-leap year with day 3 gives
    // February 27.
    public static String getDisplayPreviousDaysDate(String format, int day) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.add(Calendar.DATE, -day);
        return format(calendar.getTime(), format);
    }

    public static Date getCurrentDate() {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        return calendar.getTime();
    }

    public static int getCurrentYear() {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        return calendar.get(Calendar.YEAR);
    }

    public static int getYear(Date date) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    }

    // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12, with January as 1.
    public static int getMonth(Date date) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTime(date);
        return calendar.get(Calendar.MONTH) + 1;
    }

    // Returns Integer.MAX_VALUE if either date is null, -1 if end's day is before start's, 0 for
    // the same day, 1 to 7 for that many days ahead, and 99 beyond that. Both sides are set to the
    // same time of day, so only the calendar day counts. For example, start Monday 08:00 and end
    // Wednesday 07:00 match on the second step of the loop and give 2.
    public static int getRemainDays(Date start, Date end) {
        int days = Integer.MAX_VALUE;
        if (start == null || end == null) {
            return days;
        }
        Calendar startCalendar = Calendar.getInstance(Locale.getDefault());
        startCalendar.setTime(start);
        startCalendar.set(Calendar.HOUR_OF_DAY, 23);
        startCalendar.set(Calendar.MINUTE, 59);
        startCalendar.set(Calendar.SECOND, 59);
        startCalendar.set(Calendar.MILLISECOND, 59);

        Calendar endCalendar = Calendar.getInstance(Locale.getDefault());
        endCalendar.setTime(end);
        endCalendar.set(Calendar.HOUR_OF_DAY, 23);
        endCalendar.set(Calendar.MINUTE, 59);
        endCalendar.set(Calendar.SECOND, 59);
        endCalendar.set(Calendar.MILLISECOND, 59);

        if (endCalendar.before(startCalendar)) {
            return -1;
        } else if (endCalendar.equals(startCalendar)) {
            return 0;
        }
        // 99 means more than a week away
        days = 99;
        // Steps start forward one day at a time. Exact equality works because both calendars carry
        // the same normalized time.
        for (int i = 1; i <= 7; i++) {
            startCalendar.add(Calendar.DATE, 1);
            if (startCalendar.equals(endCalendar)) {
                days = i;
                break;
            }
        }
        return days;
    }

    // True only when checkDate falls on a calendar day before today; a time later today still
    // returns false.
    public static boolean isBeforeCurrentDay(Date checkDate) {
        Calendar currentCalendar = Calendar.getInstance(Locale.getDefault());
        currentCalendar.set(Calendar.HOUR_OF_DAY, 23);
        currentCalendar.set(Calendar.MINUTE, 59);
        currentCalendar.set(Calendar.SECOND, 59);
        currentCalendar.set(Calendar.MILLISECOND, 59);

        Calendar checkCalendar = Calendar.getInstance(Locale.getDefault());
        checkCalendar.setTime(checkDate);
        checkCalendar.set(Calendar.HOUR_OF_DAY, 23);
        checkCalendar.set(Calendar.MINUTE, 59);
        checkCalendar.set(Calendar.SECOND, 59);
        checkCalendar.set(Calendar.MILLISECOND, 59);
        return checkCalendar.before(currentCalendar);
    }

    // True once more than the given hours have passed since compareDate. For example, compareDate
    // 10:00 with hours 3 and now 13:30 gives true, while exactly 13:00 gives false. The locale
    // doesn't change the time zone, which stays the default.
    public static boolean isOverHours(Date compareDate, int hours) {
        Calendar compareCalendar = Calendar.getInstance(Locale.TAIWAN);
        compareCalendar.setTime(compareDate);
        compareCalendar.add(Calendar.HOUR_OF_DAY, hours);
        Calendar currentCalendar = Calendar.getInstance(Locale.TAIWAN);
        return currentCalendar.after(compareCalendar);
    }
}
