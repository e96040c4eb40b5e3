/*
 * Reads one events-launcher object from a streaming parser, rejects it when it has no id, and
 * stores it with the external events in its "list" array through the inherited DaoSession. With
 * replaceExisting set, this module's stored external events that are not flagged as manually added
 * are deleted first, and every write uses insert-or-replace; otherwise plain inserts are used.
 * Each list entry is bound and saved on its own, so an entry that fails to bind is logged and
 * skipped while the rest are still saved. Events are written before the module row.
 */
package com.alsadex.mappers.lns;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.alsadex.dao.DaoSession;
import com.alsadex.dao.ExternalEventDao;
import com.alsadex.mappers.exception.MappingException;
import com.alsadex.mappers.event.BaseMapper;
import com.alsadex.models.EventsLauncherModule;
import com.alsadex.models.ExternalEvent;
import com.alsadex.lns.EventsModule;
import com.alsadex.utils.CollectionUtils;

import java.io.IOException;
import java.util.Iterator;

import timber.log.Timber;

public class EventsLauncherMapper extends BaseMapper {

    static final String TAG = EventsModule.getTag();

    public EventsLauncherMapper(long totalSize, DaoSession daoSession, long eventId, boolean replaceExisting) {
        super(totalSize, daoSession, eventId, replaceExisting);
    }

    public ExternalEvent parseExternalEvent(JsonParser parser) throws MappingException {
        Timber.v("Parsing External event...");
        try {
            JsonNode jNode = parser.readValueAsTree();
            EventsLauncherModule launcherModule = objectMapper.treeToValue(jNode, EventsLauncherModule.class);
            // A JSON null binds to a null module; an empty id is also rejected because it is
            // copied onto every saved event as its module id.
            if (launcherModule == null || TextUtils.isEmpty(launcherModule.getId())) {
                throw new MappingException("No ID in eventsLauncher");
            }
            // Uses has rather than hasNonNull, so an explicit "list": null still reaches
            // saveEvents as a null node whose element iterator is empty; with replaceExisting set,
            // only the deletion step then runs.
            if (jNode.has("list")) {
                saveEvents(launcherModule, jNode.get("list"));
            }
            if (replaceExisting) {
                daoSession.getEventsLauncherModuleDao().insertOrReplaceInTx(launcherModule);
            } else {
                daoSession.getEventsLauncherModuleDao().insertInTx(launcherModule);
            }
        } catch (IOException e) {
            throw new MappingException("Impossible to parse ExternalEvent", e);
        }
        return null;
    }

    /**
     * Save all external events
     */
    private void saveEvents(EventsLauncherModule eventsLauncherModule, JsonNode node) {
        if (replaceExisting) {
            // The delete is scoped to this module's id and skips rows whose ManuallyAdded flag is
            // true, so manually added events survive a replace.
            daoSession.getExternalEventDao().queryBuilder()
                    .where(ExternalEventDao.Properties.ModuleId.eq(eventsLauncherModule.getId()),
                    ExternalEventDao.Properties.ManuallyAdded.notEq(true))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        }
        if (node != null) {
            Iterator<JsonNode> iterator = node.elements();
            if (iterator != null) {
                for (JsonNode jsonNode : CollectionUtils.toIterable(iterator)) {
                    // Only JsonProcessingException is caught per element; for a list of three
                    // where the second fails to bind, the first and third are still stored.
                    try {
                        saveEvent(eventsLauncherModule, jsonNode);
                    } catch (JsonProcessingException e) {
                        Timber.e(e, "Cannot parse event %s", jsonNode.toString());
                    }
                }
            }
        }
    }

    /**
     * Save a new ExternalEvent atached to an EventsLauncherModule
     */
    private void saveEvent(EventsLauncherModule eventsLauncherModule, JsonNode elem) throws JsonProcessingException {
        if (elem != null) {
            ExternalEvent externalEvent = objectMapper.treeToValue(elem, ExternalEvent.class);
            // The module id from the launcher overwrites any module id bound from the element's
            // own JSON.
            externalEvent.setModuleId(eventsLauncherModule.getId());
            if (replaceExisting) {
                // Each event is written in its own transaction call rather than in one batch for
                // the whole list.
                daoSession.getExternalEventDao().insertOrReplaceInTx(externalEvent);
            } else {
                daoSession.getExternalEventDao().insertInTx(externalEvent);
            }
        }
    }

    @Override
    public Object parse(JsonParser parser) throws MappingException {
        return parseExternalEvent(parser);
    }
}
