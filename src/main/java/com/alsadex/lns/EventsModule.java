package com.alsadex.lns;

import com.alsadex.Application;
import com.alsadex.dao.DaoSession;
import com.alsadex.dao.ExternalEventDao;
import com.alsadex.models.EventsLauncherModule;
import com.alsadex.models.ExternalEvent;

import java.util.List;

/**
 * An events launcher module of an event: the other events it lists, from its feed or added by
 * code.
 */
public class EventsModule extends BaseModule {

    private final long eventId;
    private final String moduleId;

    public EventsModule(long eventId, String moduleId) {
        this.eventId = eventId;
        this.moduleId = moduleId;
    }

    /** The module key of the launcher's home button, which opens its list of events. */
    public static String getModuleKey() {
        return "events";
    }

    /** The module key that opens one of the listed events. */
    public static String getEventModuleKey() {
        return "event";
    }

    public static String getTag() {
        return "EventsModule";
    }

    public long getEventId() {
        return eventId;
    }

    @Override
    public String getModuleId() {
        return moduleId;
    }

    @Override
    public String getType() {
        return getModuleKey();
    }

    private DaoSession getSession() {
        return Application.getInstance().getDaoSession(eventId);
    }

    public EventsLauncherModule getLauncherModule() {
        return getSession().getEventsLauncherModuleDao().load(moduleId);
    }

    public List<ExternalEvent> getEvents() {
        return getSession().getExternalEventDao().queryBuilder()
                .where(ExternalEventDao.Properties.ModuleId.eq(moduleId))
                .orderAsc(ExternalEventDao.Properties.Start, ExternalEventDao.Properties.Name).list();
    }

    public int getEventCount() {
        return (int) getSession().getExternalEventDao().queryBuilder()
                .where(ExternalEventDao.Properties.ModuleId.eq(moduleId)).count();
    }

    /** Keeps an event added by code; a feed update does not remove it. */
    public void addEvent(ExternalEvent event) {
        event.setModuleId(moduleId);
        event.setManuallyAdded(true);
        getSession().getExternalEventDao().insertOrReplace(event);
    }
}
