/*
 * Reads the modules object field by field and hands each object in a known kind's array to a new
 * mapper for that kind, which reads and stores it. Values that are not arrays, and objects of
 * unknown kinds, are skipped whole. Nothing is returned; the stored rows are the result, and read
 * errors surface as MappingException.
 */
package com.alsadex.mappers.lns;

import com.alsadex.dao.DaoSession;
import com.alsadex.mappers.event.BaseMapper;
import com.alsadex.mappers.event.lns.LnsModuleMapper;
import com.alsadex.mappers.exception.MappingException;
import com.alsadex.models.Badge;
import com.alsadex.models.Visit;
import com.alsadex.models.WebLinkModule;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * The "modules" of an event body: {"lns":[..], "map":[..], "media":[..], "beacon":[..],
 * "eventsLauncher":[..], "visit":[..], "weblink":[..], "badge":[..]}, each module object handed to
 * its mapper. Unknown kinds are skipped.
 */
public class ModulesParser extends BaseMapper {

    public ModulesParser(long totalSize, DaoSession daoSession, long eventId, boolean replaceExisting) {
        super(totalSize, daoSession, eventId, replaceExisting);
    }

    /**
     * Expects the parser at the modules object's START_OBJECT, so the first nextToken gives a
     * field name; the loop ends at its END_OBJECT.
     */
    @Override
    public Object parse(JsonParser parser) throws MappingException {
        try {
            while (parser.nextToken() == JsonToken.FIELD_NAME) {
                final String kind = parser.getCurrentName();
                if (parser.nextToken() != JsonToken.START_ARRAY) {
                    // On a scalar this does nothing; an object or array is passed whole, so the
                    // next token is the next field name.
                    parser.skipChildren();
                    continue;
                }
                while (parser.nextToken() == JsonToken.START_OBJECT) {
                    // A fresh mapper per object, each with this parser's size, session, event id
                    // and replace flag; it must stop on the object's END_OBJECT so that the next
                    // nextToken reaches the next element or END_ARRAY.
                    final BaseMapper moduleMapper = mapperFor(kind);
                    if (moduleMapper == null) {
                        parser.skipChildren();
                    } else {
                        moduleMapper.parse(parser);
                    }
                }
            }
        } catch (IOException e) {
            throw new MappingException(e);
        }
        return null;
    }

    /**
     * Matches names exactly, so "Map" gets null and is skipped; the visit, weblink and badge kinds
     * share RowMapper, each with its own row class.
     */
    private BaseMapper mapperFor(String kind) {
        switch (kind) {
            case "lns":
                return new LnsModuleMapper(totalSize, daoSession, eventId, replaceExisting);
            case "map":
                return new MapModuleMapper(totalSize, daoSession, eventId, replaceExisting);
            case "media":
                return new MediaModuleMapper(totalSize, daoSession, eventId, replaceExisting);
            case "beacon":
                return new BeaconModuleMapper(totalSize, daoSession, eventId, replaceExisting);
            case "eventsLauncher":
                return new EventsLauncherMapper(totalSize, daoSession, eventId, replaceExisting);
            case "visit":
                return new RowMapper(totalSize, daoSession, eventId, replaceExisting, Visit.class);
            case "weblink":
                return new RowMapper(totalSize, daoSession, eventId, replaceExisting, WebLinkModule.class);
            case "badge":
                return new RowMapper(totalSize, daoSession, eventId, replaceExisting, Badge.class);
            default:
                return null;
        }
    }
}
