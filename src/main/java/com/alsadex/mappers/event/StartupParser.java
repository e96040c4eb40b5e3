/*
 * Reads one Startup object from the stream and makes it the only stored Startup row.
 */
package com.alsadex.mappers.event;

import com.fasterxml.jackson.core.JsonParser;
import com.alsadex.dao.DaoSession;
import com.alsadex.models.Startup;
import com.alsadex.mappers.exception.MappingException;

import timber.log.Timber;

import java.io.IOException;

public class StartupParser extends BaseMapper {
	public StartupParser(long totalSize, DaoSession daoSession, long eventId, boolean replaceExisting) {
		super(totalSize, daoSession, eventId, replaceExisting);
	}

	@Override
	public Object parse(JsonParser jsonParser) throws MappingException {
		return parseStartup(jsonParser);
	}

	public Startup parseStartup(JsonParser jsonParser) throws MappingException {
		Timber.d("Parsing Startup...");

		try {
			Startup startup = jsonParser.readValueAs(Startup.class);
			// A JSON null yields null, and then nothing is deleted or stored.
			if (null != startup) {
				Timber.d("Parsed startup: %s", startup);
				// Existing rows are cleared first so the table holds just the newly parsed
				// startup.
				daoSession.getStartupDao().deleteAll();
				daoSession.getStartupDao().insert(startup);
			}

			return startup;
		} catch (IOException e) {
			throw new MappingException("Error while trying to parse Startup object", e);
		}
	}
}
