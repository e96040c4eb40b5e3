/*
 * Base for mappers that read a JSON stream into the database through a shared DaoSession and
 * report read progress for an event on the default EventBus. parse(InputStream) builds a streaming
 * parser with the shared object mapper as its codec and hands it to the subclass's
 * parse(JsonParser), which may call reportProgress as it advances.
 */
package com.alsadex.mappers.event;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.alsadex.common.events.init.InitStartedEvent;
import com.alsadex.dao.DaoSession;
import com.alsadex.utils.JsonMapperProvider;
import de.greenrobot.event.EventBus;
import com.alsadex.mappers.exception.MappingException;

import java.io.IOException;
import java.io.InputStream;

public abstract class BaseMapper {
	protected String currentName;
	protected ObjectMapper objectMapper;
	protected long eventId;
	protected DaoSession daoSession;
	protected long totalSize;
	protected long lastReportedPercent;
	protected boolean replaceExisting;

	private InitStartedEvent progressNotifier;

	public BaseMapper(long totalSize, DaoSession daoSession, long eventId, boolean replaceExisting) {
		this.totalSize = totalSize;
		this.daoSession = daoSession;
		this.eventId = eventId;
		// The flag uses the same totalSize > 0 test that reportProgress uses, and progress starts
		// at 0.
		this.progressNotifier = new InitStartedEvent(eventId, this.totalSize > 0, 0);
		this.replaceExisting = replaceExisting;
		objectMapper = JsonMapperProvider.getMapper();
	}

	public Object parse(InputStream stream) throws MappingException {
		try {
			JsonParser parser = new JsonFactory().createParser(stream);
			// Without a codec, readValueAs and readValueAsTree on this parser cannot bind values.
			parser.setCodec(objectMapper);

			return parse(parser);
		} catch (IOException e) {
			throw new MappingException(e);
		}
	}

	public abstract Object parse(JsonParser jsonParser) throws MappingException;

	public void reportProgress(JsonParser jsonParser) {
		if (totalSize > 0L) {
			// Percent of bytes consumed, e.g. offset 2500 of totalSize 10000 gives 25; the same
			// event object is updated and posted again only when the percent changes.
			long progress = (long) (((float) jsonParser.getCurrentLocation().getByteOffset() / (float) totalSize) * 100);
			if (progress != lastReportedPercent) {
				lastReportedPercent = (int) progress;
				progressNotifier.setProgress((int) progress);
				EventBus.getDefault().post(progressNotifier);
			}
		}
	}
}
