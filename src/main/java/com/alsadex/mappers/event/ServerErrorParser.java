/*
 * Deserializes a server error object into a V4ServerException and returns it, leaving the throwing
 * to the caller.
 */
package com.alsadex.mappers.event;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.alsadex.mappers.exception.MappingException;
import com.alsadex.mappers.exception.V4ServerException;

import java.io.IOException;

public class ServerErrorParser extends BaseMapper {
    private static final long EVENT_ID = 0L;

    @Override
    public Object parse(JsonParser parser) throws MappingException {
        return parseError(parser);
    }

    public ServerErrorParser() {
        // Passes a null DAO session and 0 for both totalSize and eventId; parseError uses none of
        // them and builds its own ObjectMapper.
        super(EVENT_ID, null, EVENT_ID, false);
    }

    public V4ServerException parseError(JsonParser parser) throws MappingException {
        try {
            final ObjectMapper mapper = new ObjectMapper();
            return mapper.readValue(parser, V4ServerException.class);
        } catch (IOException e) {
            throw new MappingException(e);
        }
    }
}
