package com.alsadex.mappers.core;

import com.alsadex.Application;
import com.alsadex.entities.StatusResponse;
import com.alsadex.mappers.event.AdvertParser;
import com.alsadex.mappers.exception.MappingException;
import com.alsadex.models.InfoEvent;
import com.alsadex.utils.JsonMapperProvider;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Reads a JSON body of one kind: a list of events (LIST_EVENTS), a success or error
 * (RES_SUCCESS_ERROR) or the adverts of an event (ADVERTS), stored in its database.
 */
public class Mapper {

    private final ObjectMapper objectMapper = JsonMapperProvider.getMapper();

    public List<?> mapList(InputStream stream) throws MappingException {
        try {
            return objectMapper.readValue(stream,
                    objectMapper.getTypeFactory().constructCollectionType(List.class, InfoEvent.class));
        } catch (IOException e) {
            throw new MappingException(e);
        }
    }

    public StatusResponse mapObject(InputStream stream) throws MappingException {
        try {
            return objectMapper.readValue(stream, StatusResponse.class);
        } catch (IOException e) {
            throw new MappingException(e);
        }
    }

    public void parse(InputStream stream, long eventId, boolean replace) throws MappingException {
        new AdvertParser(0, Application.getInstance().getDaoSession(eventId), eventId, replace).parse(stream);
    }
}
