/*
 * Stores the info section of an event payload as the single InfoEvent row and, when present,
 * replaces the stored splash entries. The section is read once as a tree, so the same node feeds
 * both the InfoEvent mapping and the "splashs" array.
 */
package com.alsadex.mappers.event;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.alsadex.dao.DaoSession;
import com.alsadex.utils.CollectionUtils;
import com.alsadex.mappers.exception.MappingException;
import com.alsadex.models.InfoEvent;
import com.alsadex.models.Splash;

import java.io.IOException;

import timber.log.Timber;

public class InfoParser extends BaseMapper {

    public InfoParser(long totalSize, DaoSession daoSession, long eventId, boolean replaceExisting) {
        super(totalSize, daoSession, eventId, replaceExisting);
    }

    @Override
    public Object parse(final JsonParser parser) throws MappingException {
        return parseInfo(parser);
    }

    public InfoEvent parseInfo(final JsonParser parser) throws MappingException {
        Timber.i("Parsing Info...");
        try {
            final JsonNode node = objectMapper.readTree(parser);
            final InfoEvent model = objectMapper.treeToValue(node, InfoEvent.class);
            if(model != null) {
                Timber.i("Parsed info: %s", model.toString());
                // Clearing before the insert keeps one info row; a null mapping leaves the old row
                // in place.
                daoSession.getInfoEventDao().deleteAll();
                daoSession.getInfoEventDao().insert(model);
            }
            // An absent or null "splashs" leaves stored splashes untouched.
            if (node.hasNonNull("splashs")) {
                parseSplashes(node.get("splashs"));
            }
            return model;
        } catch (IOException e) {
            throw new MappingException("Error while trying to parse InfoEvent object", e);
        }
    }

    private void parseSplashes(final JsonNode splashs) throws IOException {
        // Splashes are cleared before mapping, so even an empty array removes them all. Each new
        // splash is tagged with the inherited eventId.
        daoSession.getSplashDao().deleteAll();
        final Splash[] models = objectMapper.treeToValue(splashs, Splash[].class);
        if (!CollectionUtils.isEmpty(models)) {
            for (Splash splash : models) {
                splash.setEventId(eventId);
            }
            daoSession.getSplashDao().insertInTx(models);
        }
    }
}
