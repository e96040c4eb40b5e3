/*
 * Writes the menu template, home buttons and top buttons of an event's theme file into that
 * event's database in one transaction, and returns the file's version number.
 */
package com.alsadex.update;

import android.content.Context;

import com.alsadex.Application;
import com.alsadex.dao.DaoSession;
import com.alsadex.models.HomeButton;
import com.alsadex.models.HomeTopButton;
import com.alsadex.models.MenuTemplate;
import com.alsadex.utils.JsonMapperProvider;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.concurrent.Callable;

/**
 * Stores the theme of an event's file (v3): its menu template ("menu"), home buttons ("buttons")
 * and top buttons ("topButtons") replace the ones kept.
 */
public class ThemeBuilder {

    private final long eventId;

    public ThemeBuilder(Context context, long eventId) {
        this.eventId = eventId;
    }

    public ThemeBuilder(Context context, ImageType imageType, long eventId) {
        this(context, eventId);
    }

    /** Stores the file's theme and returns its version (0 when it has none). */
    public int build(final JsonNode file) {
        final DaoSession session = Application.getInstance().getDaoSession(eventId);
        final ObjectMapper mapper = JsonMapperProvider.getMapper();
        // The replacement runs in one transaction, so a mapping failure in any section leaves all
        // three tables as they were.
        return session.callInTxNoException(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // A missing or null section keeps its stored rows, while a present one replaces
                // them whole, so an empty "buttons" array deletes every home button.
                if (file.hasNonNull("menu")) {
                    session.getMenuTemplateDao().deleteAll();
                    session.getMenuTemplateDao().insert(mapper.treeToValue(file.get("menu"), MenuTemplate.class));
                }
                if (file.hasNonNull("buttons")) {
                    session.getHomeButtonDao().deleteAll();
                    for (JsonNode button : file.get("buttons")) {
                        session.getHomeButtonDao().insert(mapper.treeToValue(button, HomeButton.class));
                    }
                }
                if (file.hasNonNull("topButtons")) {
                    session.getHomeTopButtonDao().deleteAll();
                    for (JsonNode button : file.get("topButtons")) {
                        session.getHomeTopButtonDao().insert(mapper.treeToValue(button, HomeTopButton.class));
                    }
                }
                // path yields a missing node whose asInt is 0, so a file without a version gives
                // 0.
                return file.path("version").asInt();
            }
        });
    }
}
