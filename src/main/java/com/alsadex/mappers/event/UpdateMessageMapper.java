/*
 * Reads an update-check response into an UpdateMessage from its message, size and isuptodate
 * fields, and throws the server error when an "error" field is present. It uses no database
 * session and sets a codec of its own.
 */
package com.alsadex.mappers.event;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.alsadex.entities.UpdateMessage;
import com.alsadex.mappers.exception.MappingException;
import com.alsadex.mappers.exception.V4ServerException;

import java.io.IOException;

public class UpdateMessageMapper extends BaseMapper {

    public UpdateMessageMapper(long totalSize, long eventId) {
        super(totalSize, null, eventId, false);
    }

    @Override
    public Object parse(JsonParser jsonParser) throws MappingException {
        return parseUpdateMessage(jsonParser);
    }

    public UpdateMessage parseUpdateMessage(JsonParser jsonParser) throws MappingException {
        // A new mapper on each call ignores unknown properties and treats empty strings as null
        // objects; it replaces the codec that BaseMapper.parse(InputStream) set.
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        objectMapper.configure(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true);
        jsonParser.setCodec(objectMapper);

        UpdateMessage updateMessage = new UpdateMessage();
        // Defaults to up to date, so a response without isuptodate reports up to date.
        updateMessage.setUpToDate(true);

        try {
            while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
                currentName = jsonParser.getCurrentName();
                if (null == currentName) continue;

                if ("error".equals(currentName)) {
                    // error
                    jsonParser.nextToken();
                    // The error value is bound to a V4ServerException and thrown, which ends
                    // parsing without returning a message.
                    throw jsonParser.readValueAs(V4ServerException.class);
                } else if ("message".equals(currentName)) {
                    jsonParser.nextToken();
                    updateMessage.setMessage(jsonParser.getValueAsString());
                } else if ("size".equals(currentName)) {
                    jsonParser.nextToken();
                    updateMessage.setSize(jsonParser.getValueAsString());
                } else if ("isuptodate".equals(currentName)) {
                    jsonParser.nextToken();
                    updateMessage.setUpToDate(jsonParser.getValueAsBoolean());
                } else {
                    // Unlike ResourcesParser, this steps onto the value first, so skipChildren
                    // skips a nested object or array in one pass.
                    jsonParser.nextToken();
                    jsonParser.skipChildren();
                }
            }

            return updateMessage;
        } catch (IOException e) {
            throw new MappingException(e);
        }
    }
}
