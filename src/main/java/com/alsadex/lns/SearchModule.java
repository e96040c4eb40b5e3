package com.alsadex.lns;

import android.text.TextUtils;

import com.alsadex.models.LnsEntity;
import com.alsadex.models.LnsModule;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Search across the current event's lists: the entities matching a text (in their names,
 * descriptions or searchable fields), by module, through LnsRepository's search queries.
 */
public class SearchModule extends BaseModule {

    private final long eventId;
    private final String query;
    private Map<LnsModule, List<LnsEntity>> results;

    public SearchModule(long eventId, String query) {
        this.eventId = eventId;
        this.query = query;
    }

    /** The module key of the search home button. */
    public static String getModuleKey() {
        return "search";
    }

    /** An empty text finds nothing; modules with no matching entity are left out. */
    @Override
    public void load() {
        results = new LinkedHashMap<>();
        if (TextUtils.isEmpty(query)) {
            return;
        }
        LnsRepository repository = new LnsRepository(eventId, null);
        List<LnsModule> modules = repository.searchModules(query);
        try {
            for (LnsModule module : modules) {
                List<LnsEntity> entities = repository.searchEntities(module.getId(), query, null, false, false, true);
                try {
                    if (!entities.isEmpty()) {
                        results.put(module, new ArrayList<>(entities));
                    }
                } finally {
                    close(entities);
                }
            }
        } finally {
            close(modules);
        }
    }

    private static void close(Object list) {
        if (list instanceof Closeable) {
            try {
                ((Closeable) list).close();
            } catch (IOException ignored) {
                // a lazy list's cursor
            }
        }
    }

    public String getQuery() {
        return query;
    }

    /** Null before load(). */
    public Map<LnsModule, List<LnsEntity>> getResults() {
        return results;
    }

    @Override
    public String getModuleName() {
        return getModuleKey();
    }
}
