package com.alsadex.lns;

import com.alsadex.Application;
import com.alsadex.auth.AuthAccounts;
import com.alsadex.dao.VisitDao;
import com.alsadex.models.Encounter;
import com.alsadex.models.Visit;

/**
 * The "my visit" module of the event on show: its visit settings, and whether the user must sign
 * in to have one.
 */
public class MyVisitModule extends BaseModule {

    private static MyVisitModule instance;

    public static synchronized MyVisitModule getInstance() {
        if (needsNewInstance(instance)) {
            instance = new MyVisitModule();
        }
        return instance;
    }

    public static String getModuleKey() {
        return "myvisit";
    }

    @Override
    public String getType() {
        return getModuleKey();
    }

    /** True while no account is signed in for the event on show. */
    public boolean needsLogin() {
        Application application = Application.getInstance();
        return AuthAccounts.getAccount(application, application.getCurrentEventId()) == null;
    }

    /** The event's enabled visit, null when it has none. */
    public Visit getVisit(long eventId) {
        return Application.getInstance().getDaoSession(eventId).getVisitDao().queryBuilder()
                .where(VisitDao.Properties.Enabled.eq(true)).limit(1).unique();
    }

    /** A report of the visit can be sent (by e-mail, from the server) while the event has one. */
    public boolean isReportEnabled() {
        return getVisit(Application.getInstance().getCurrentEventId()) != null;
    }

    /** An encounter saved in the visit. */
    public Encounter getEncounter(long id) {
        return Application.getInstance().getCurrentDaoSession().getEncounterDao().load(id);
    }
}
