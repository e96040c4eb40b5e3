package com.alsadex.utils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public final class DateUtils {

    private DateUtils() {
    }

    /**
     * One date per calendar day (default time zone) from start's day to end's day, the last one
     * only when inclusive. Each is the day's noon, so shifting it by a few hours (as the per-day
     * counts do with the event's offset) stays on the same day.
     */
    public static List<Date> getDaysBetween(Date start, Date end, boolean inclusive) {
        List<Date> days = new ArrayList<Date>();
        Calendar day = noon(start);
        Calendar last = noon(end);
        while (inclusive ? !day.after(last) : day.before(last)) {
            days.add(day.getTime());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    private static Calendar noon(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /** The date (with time) in timeZone, in the default locale. */
    public static String format(Date date, TimeZone timeZone) {
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        format.setTimeZone(timeZone);
        return format.format(date);
    }

    /** "start - end" as dates in timeZone, or one date when both fall on the same day. */
    public static String formatPeriod(Date start, Date end, TimeZone timeZone) {
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        format.setTimeZone(timeZone);
        String from = format.format(start);
        String to = format.format(end);
        return from.equals(to) ? from : from + " - " + to;
    }
}
