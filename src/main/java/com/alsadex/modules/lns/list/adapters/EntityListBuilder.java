/*
 * Sets how an entity list groups and subtitles its rows from fixed cursor columns. build looks up
 * the repository event's InfoEvent to get a time zone, picks a header formatter for the sort, and
 * passes both to the private constructor. Callers then take getHeaderFormatter for section headers
 * and call getSubtitle for each row. Both read the same columns, so the list's query has to put
 * the start and end times at 5 and 6, the description at 2 and the sorted field's value at 15.
 */
package com.alsadex.modules.lns.list.adapters;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.alsadex.Application;
import com.alsadex.lns.LnsRepository;
import com.alsadex.models.InfoEvent;
import com.alsadex.models.LnsModule;
import com.alsadex.models.LnsSort;
import com.alsadex.modules.lns.list.adapters.headers.DefaultHeaderFormatter;
import com.alsadex.modules.lns.list.adapters.headers.ListHeaderFormatter;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * How the rows of an entity list read for its sort: sections by day for a "date" sort, by the
 * sorted field's value for a field sort, else by first letter; a dated row's subtitle is its
 * times (in the event's time zone), any other row's its description.
 */
public class EntityListBuilder {

    private final ListHeaderFormatter headerFormatter;
    private final DateFormat timeFormat;

    private EntityListBuilder(ListHeaderFormatter headerFormatter, TimeZone timeZone) {
        this.headerFormatter = headerFormatter;
        // A short, locale-dependent time format, set to the event's zone so subtitles show
        // event-local times rather than device-local ones.
        timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        timeFormat.setTimeZone(timeZone);
    }

    public static EntityListBuilder build(LnsSort sort, SharedPreferences settings, LnsRepository repository, LnsModule module) {
        InfoEvent event = Application.getInstance().getDaoSession(repository.getEventId()).getInfoEventDao().queryBuilder().unique();
        // With no event row or no zone stored, the device's default zone is used. An id that Java
        // does not know resolves to GMT.
        final TimeZone timeZone = event == null || event.getTimezone() == null ? TimeZone.getDefault()
                : TimeZone.getTimeZone(event.getTimezone());
        ListHeaderFormatter formatter;
        if (sort != null && "date".equals(sort.getType())) {
            formatter = new ListHeaderFormatter() {
                private final DateFormat dayFormat = dayFormat(timeZone);

                @Override
                public CharSequence format(Cursor cursor) {
                    // A row with no start time gets an empty header text.
                    return cursor.isNull(5) ? "" : dayFormat.format(new Date(cursor.getLong(5)));
                }

                @Override
                public long getHeaderId(Cursor cursor) {
                    long time = cursor.isNull(5) ? 0 : cursor.getLong(5);
                    // The day number in the event's zone: the offset at that instant is added
                    // before dividing by a day. For example, in UTC+2 (offset 7,200,000 ms), 23:00
                    // UTC on day 0 is 82,800,000 + 7,200,000 = 90,000,000 ms, which gives day 1,
                    // the same as the local date. A null start counts as time 0.
                    return TimeUnit.MILLISECONDS.toDays(time + timeZone.getOffset(time));
                }
            };
        } else if (sort != null && !TextUtils.isEmpty(sort.getFieldDescriptionId())) {
            formatter = new ListHeaderFormatter() {
                @Override
                public CharSequence format(Cursor cursor) {
                    String value = cursor.getString(15);
                    // Rows without a value for the field share the empty header.
                    return value == null ? "" : value;
                }

                @Override
                public long getHeaderId(Cursor cursor) {
                    // The id is the hash of the shown text, so equal values share one header.
                    // Empty values all get the hash of "", which is 0.
                    return format(cursor).toString().hashCode();
                }
            };
        } else {
            formatter = new DefaultHeaderFormatter();
        }
        return new EntityListBuilder(formatter, timeZone);
    }

    private static DateFormat dayFormat(TimeZone timeZone) {
        // The FULL style gives a long, locale-formatted date for each day header.
        DateFormat format = DateFormat.getDateInstance(DateFormat.FULL);
        format.setTimeZone(timeZone);
        return format;
    }

    public ListHeaderFormatter getHeaderFormatter() {
        return headerFormatter;
    }

    /**
     * The times of a dated row (columns 5 and 6), else its description (column 2).
     */
    public CharSequence getSubtitle(Cursor cursor) {
        // Both times are needed. A row with only one of them falls back to its description.
        if (!cursor.isNull(5) && !cursor.isNull(6)) {
            return timeFormat.format(new Date(cursor.getLong(5))) + " - " + timeFormat.format(new Date(cursor.getLong(6)));
        }
        return cursor.getString(2);
    }
}
