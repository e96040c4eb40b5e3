package com.alsadex.update;

import com.alsadex.Application;
import com.alsadex.dao.DaoMaster;
import com.alsadex.dao.DaoSession;
import com.alsadex.exceptions.BadgeException;
import com.alsadex.mappers.event.EventParser;
import com.alsadex.mappers.exception.MappingException;
import com.alsadex.models.Download;
import com.alsadex.requesters.exceptions.NoNetworkException;
import com.alsadex.services.DownloaderService;

import java.io.IOException;

import retrofit.client.Response;

/**
 * The event's content as a whole: its first download (content, then design), whether it is
 * there, and its removal.
 */
public class ContentSyncManager {

    private static ContentSyncManager instance;

    public static synchronized ContentSyncManager getInstance() {
        if (instance == null) {
            instance = new ContentSyncManager();
        }
        return instance;
    }

    /** The event has its content (v4) and its design file (v3). */
    public boolean isEventReady(long eventId) {
        final Application application = Application.getInstance();
        return application.getVersion(eventId) > 0 && application.getInitVersion(eventId) > 0;
    }

    /** Downloads the event's content into its (cleared) database. */
    public void initEvent(long eventId) throws MappingException, IOException {
        final Response response = Application.getInstance().getV4Client(eventId).getEvent();
        new EventParser(response.getBody().length(), Application.getInstance().getDaoSession(eventId), eventId, false)
                .parse(response.getBody().in());
    }

    /** Downloads the event's design file (menu and home buttons); true when it is stored. */
    public boolean initDesign(long eventId) throws BadgeException, NoNetworkException {
        final UpdateManager manager = new UpdateManager(eventId);
        return manager.checkForUpdates(true) != null && manager.fetchEventData(eventId) && isEventReady(eventId);
    }

    /** A sync of the event failed: its content is no longer taken as there. */
    public void cancel(long eventId) {
        Application.getInstance().setVersion(eventId, 0);
    }

    /** Removes the event's content, so that it is downloaded again. */
    public void clearEvent(long eventId) {
        final DaoSession session = Application.getInstance().getDaoSession(eventId);
        DaoMaster.dropAllTables(session.getDatabase(), true);
        DaoMaster.createAllTables(session.getDatabase(), false);
        session.clear();
        Application.getInstance().setVersion(eventId, 0);
        Application.getInstance().setInitVersion(eventId, 0);
    }

    /** Removes the event's downloaded files; the next download fetches them again. */
    public void clearCache(long eventId) {
        final Application application = Application.getInstance();
        for (Download download : application.getDaoSession(eventId).getDownloadDao().loadAll()) {
            DownloaderService.getFile(application, download.getUrl()).delete();
        }
    }
}
