/*
 * Maps the credits section of an event payload onto a single Credits entity and stores it as the
 * only credits row.
 */
package com.alsadex.mappers.event;

import com.fasterxml.jackson.core.JsonParser;
import com.alsadex.dao.DaoSession;
import com.alsadex.mappers.exception.MappingException;
import com.alsadex.models.Credits;

import java.io.IOException;

import timber.log.Timber;

public class CreditsParser extends BaseMapper {
    @Override
    public Object parse(JsonParser parser) throws MappingException {
        return parseCredits(parser);
    }

    public CreditsParser(long totalSize, DaoSession daoSession, long eventId, boolean replaceExisting) {
        super(totalSize, daoSession, eventId, replaceExisting);
    }

    public Credits parseCredits(JsonParser parser) throws MappingException {
        Timber.i("Parsing Credits...");
        try {
            final Credits credits = parser.readValueAs(Credits.class);
            if(credits != null) {
                Timber.i("Parsed credits data info is : %s",credits.toString());
                // Clearing the table before inserting keeps at most one credits row. A null result
                // from the parser leaves the stored credits untouched and is returned as null.
                daoSession.getCreditsDao().deleteAll();
                daoSession.getCreditsDao().insert(credits);
            }
            return credits;
        } catch (IOException e) {
            throw new MappingException("Error while trying to parse Credits object", e);
        }
    }
}
