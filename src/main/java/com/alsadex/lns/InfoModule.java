package com.alsadex.lns;

import com.alsadex.Application;
import com.alsadex.models.InfoEvent;

import java.util.TimeZone;

/**
 * The event's own infos: name, place, dates, icon and banner (its InfoEvent row).
 */
public class InfoModule extends BaseModule {

    private final long eventId;
    private InfoEvent infoEvent;

    public InfoModule(long eventId) {
        this.eventId = eventId;
    }

    /** The module key of the info home button. */
    public static String getModuleKey() {
        return "info";
    }

    @Override
    public void load() {
        infoEvent = Application.getInstance().getDaoSession(eventId).getInfoEventDao().queryBuilder().limit(1).unique();
    }

    /** Null before load() and while the event has no infos. */
    public InfoEvent getInfoEvent() {
        return infoEvent;
    }

    /** The event's time zone; the device's when the infos name none. */
    public TimeZone getTimeZone() {
        return infoEvent == null || infoEvent.getTimezone() == null ? TimeZone.getDefault()
                : TimeZone.getTimeZone(infoEvent.getTimezone());
    }

    @Override
    public String getModuleName() {
        return getModuleKey();
    }
}
