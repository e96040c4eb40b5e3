package com.alsadex;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.alsadex.common.upload.SendMyVisitTask;
import com.alsadex.common.upload.UploadTasksManager;
import com.alsadex.dao.DaoMaster;
import com.alsadex.dao.DaoSession;
import com.alsadex.managers.BeaconManager;
import com.alsadex.drawer.DrawerManager;
import com.alsadex.modules.basic.ActivityLaunchTracker;
import com.alsadex.requesters.ServiceFactory;
import com.alsadex.requesters.v4.EventV4Client;
import com.alsadex.services.RefreshNotificationsService;
import com.alsadex.services.UploadTaskService;
import com.alsadex.theme.style.BadgeStyle;
import com.alsadex.theme.style.ConfigStyle;
import com.alsadex.theme.style.MenuStyle;
import com.alsadex.update.UpdateManager;
import com.heidelberg.diabeteskongress.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The app: the events it knows (current, default and launcher event), one database per event
 * ("alsadex&lt;eventId&gt;.db") with its greenDAO session, and the stored data versions.
 */
public class Application extends android.app.Application {

    private static Application instance;

    private final Map<String, DaoSession> sessions = new HashMap<>();
    private final Map<Long, EventV4Client> v4Clients = new HashMap<>();

    private final BeaconManager beaconManager = new BeaconManager();
    private final DrawerManager drawerManager = new DrawerManager();

    private ActivityLaunchTracker session;

    private long currentEventId;
    private long launcherEventId;
    private boolean active;

    public static Application getInstance() {
        return instance;
    }

    /** The event server's base URL, without a trailing slash (config "endpoint"). */
    public static String getEndpoint() {
        return instance.getString(R.string.endpoint);
    }

    /**
     * Nothing to reload: the endpoint and the versions are read from the resources and the
     * preferences at each use.
     */
    public void refreshConfig() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        setCurrentEventId(getDefaultEventId());
    }

    /** The tracker of the screens' session, made on the main thread by the first screen that opens. */
    public ActivityLaunchTracker getSession() {
        if (session == null) {
            session = new ActivityLaunchTracker();
        }
        return session;
    }

    /** Whether a screen of the app is in use; false once the last one finished or the session expired. */
    public void setActive(boolean active) {
        this.active = active;
    }

    public BeaconManager getBeaconManager() {
        return beaconManager;
    }

    /** Refreshes the event's notifications; the screens then reload their unread count. */
    public void loadUnreadCount(long eventId) {
        RefreshNotificationsService.startRefresh(this, eventId, false);
    }

    /** Gives each main screen its side menu. */
    public DrawerManager getDrawerManager() {
        return drawerManager;
    }

    public long getDefaultEventId() {
        return getResources().getInteger(R.integer.default_event_id);
    }

    public long getCurrentEventId() {
        return currentEventId;
    }

    /** The styles, made for the event current at their making, are made again for another event. */
    public void setCurrentEventId(long eventId) {
        boolean switched = eventId != currentEventId;
        currentEventId = eventId;
        if (switched) {
            MenuStyle.resetInstance();
            BadgeStyle.resetInstance();
            ConfigStyle.resetInstance();
        }
    }

    /** Makes eventId current; launcherEventId is the event to go back to (0 for none). */
    public void setEvent(long eventId, long launcherEventId) {
        setCurrentEventId(eventId);
        this.launcherEventId = launcherEventId;
    }

    public long getLauncherEventId() {
        return launcherEventId;
    }

    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    public DaoSession getDaoSession(long eventId) {
        return getDaoSession("alsadex" + eventId + ".db");
    }

    public DaoSession getCurrentDaoSession() {
        return getDaoSession(currentEventId);
    }

    /** A second database of the event, where an update is staged before it replaces the live one. */
    public DaoSession getUpdateDaoSession(long eventId) {
        return getDaoSession("update_alsadex" + eventId + ".db");
    }

    private synchronized DaoSession getDaoSession(String databaseName) {
        DaoSession session = sessions.get(databaseName);
        if (session == null) {
            SQLiteDatabase db = new DaoMaster.OpenHelper(this, databaseName, null) {
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    UpdateManager.upgradeSchema(db, oldVersion, newVersion);
                }

                @Override
                public void onOpen(SQLiteDatabase db) {
                    UpdateManager.setEventIdFromDatabase(db);
                }
            }.getWritableDatabase();
            session = new DaoMaster(db).newSession();
            sessions.put(databaseName, session);
        }
        return session;
    }

    /** Remembers the event as one this device holds. */
    public void registerEvent(long eventId) {
        Set<String> events = new HashSet<>(getPreferences().getStringSet("events", new HashSet<String>()));
        events.add(String.valueOf(eventId));
        getPreferences().edit().putStringSet("events", events).apply();
    }

    /** Opens the event's database before its content changes. */
    public void loadEvent(long eventId) {
        registerEvent(eventId);
        getDaoSession(eventId);
    }

    /** False while an update of the event is under way or after one failed. */
    public boolean isEventUpToDate(long eventId) {
        return getPreferences().getBoolean("up_to_date_" + eventId, true);
    }

    public void setEventUpToDate(long eventId, boolean upToDate) {
        getPreferences().edit().putBoolean("up_to_date_" + eventId, upToDate).apply();
    }

    /** Updates are off when the sync preference says never ("0"). */
    public boolean isUpdateDisabled(long eventId) {
        return "0".equals(getPreferences().getString("prefs_sync", "2"));
    }

    /** The version of the event's content (v4 data), 0 before its first download. */
    public int getVersion(long eventId) {
        return getPreferences().getInt("version_" + eventId, 0);
    }

    public void setVersion(long eventId, int version) {
        getPreferences().edit().putInt("version_" + eventId, version).apply();
    }

    /** The version of the event's file (v3 theme and content), 0 before its first download. */
    public int getInitVersion(long eventId) {
        return getPreferences().getInt("init_version_" + eventId, 0);
    }

    public void setInitVersion(long eventId, int version) {
        getPreferences().edit().putInt("init_version_" + eventId, version).apply();
    }

    /** The number of adverts the event's database holds. */
    public int getAdvertsCount(long eventId) {
        return (int) getDaoSession(eventId).getAdvertDao().count();
    }

    /** True while the current event has no push registration (utils.PushRegistrar keeps it). */
    public boolean needsPushRegistration() {
        return !getPreferences().contains("push_registered_" + currentEventId);
    }

    /** True when the notification setting changed since the current event's push registration. */
    public boolean needsPushUpdate() {
        return getPreferences().getBoolean("push_registered_" + currentEventId, true) != getPreferences().getBoolean("notif_status", true);
    }

    /** The server's time of the event's last my-visit sync, 0 before the first one. */
    public long getMyVisitLastUpdate(long eventId) {
        return getPreferences().getLong("myvisit_last_update_" + eventId, 0);
    }

    public void setMyVisitLastUpdate(long eventId, long lastUpdate) {
        getPreferences().edit().putLong("myvisit_last_update_" + eventId, lastUpdate).apply();
    }

    /** True while the event's visit has changes the server has not had yet. */
    public void setMyVisitNeedsSync(long eventId, boolean needsSync) {
        getPreferences().edit().putBoolean("myvisit_needs_sync_" + eventId, needsSync).apply();
    }

    public boolean isSyncNeeded(long eventId) {
        return getPreferences().getBoolean("myvisit_needs_sync_" + eventId, false);
    }

    /** Sends the event's visit changes (queued for the upload service). */
    public void syncEvent(long eventId) {
        UploadTasksManager.getInstance().addTask(new SendMyVisitTask(eventId));
        UploadTaskService.start(this);
    }

    /** The event's v4 API client, made once per event. */
    public synchronized EventV4Client getV4Client(long eventId) {
        EventV4Client client = v4Clients.get(eventId);
        if (client == null) {
            client = ServiceFactory.createEventV4Service(eventId);
            v4Clients.put(eventId, client);
        }
        return client;
    }
}
