package com.alsadex.lns;

import com.alsadex.Application;
import com.alsadex.dao.WebLinkModuleDao;

import java.util.List;

/**
 * A web link module: the page (its WebLinkModule row) its home button opens. With no module id
 * the event's first web link is taken.
 */
public class WebLinkModule extends ButtonModule {

    private com.alsadex.models.WebLinkModule link;

    public WebLinkModule(long eventId, String moduleId) {
        super(eventId, getModuleKey(), moduleId);
    }

    /** The module key of the web link home button. */
    public static String getModuleKey() {
        return "weblink";
    }

    @Override
    public void load() {
        super.load();
        WebLinkModuleDao dao = Application.getInstance().getDaoSession(eventId).getWebLinkModuleDao();
        if (getModuleId() != null) {
            link = dao.load(getModuleId());
        } else {
            List<com.alsadex.models.WebLinkModule> links = dao.queryBuilder().limit(1).list();
            link = links.isEmpty() ? null : links.get(0);
        }
    }

    /** Null when the event holds no such link. */
    public String getUrl() {
        return link != null ? link.getUrl() : null;
    }

    /** The link's name, else its home button's title. */
    @Override
    public String getTitle() {
        return link != null && link.getName() != null ? link.getName() : super.getTitle();
    }
}
