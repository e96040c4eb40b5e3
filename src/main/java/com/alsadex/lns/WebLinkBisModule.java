package com.alsadex.lns;

import com.alsadex.Application;
import com.alsadex.dao.WebLinkModuleDao;
import com.alsadex.models.WebLinkModule;

import java.util.List;

/**
 * The links module: every web link of the event, by name, under its home button's title.
 */
public class WebLinkBisModule extends ButtonModule {

    private List<WebLinkModule> links;

    public WebLinkBisModule(long eventId) {
        super(eventId, getModuleKey(), null);
    }

    /** The module key of the links home button. */
    public static String getModuleKey() {
        return "weblinkbis";
    }

    @Override
    public void load() {
        super.load();
        links = Application.getInstance().getDaoSession(eventId).getWebLinkModuleDao().queryBuilder()
                .orderAsc(WebLinkModuleDao.Properties.Name).list();
    }

    /** Null before load(). */
    public List<WebLinkModule> getLinks() {
        return links;
    }
}
