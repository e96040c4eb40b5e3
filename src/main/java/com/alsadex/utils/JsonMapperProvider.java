package com.alsadex.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The app's one Jackson ObjectMapper. Feed objects carry more fields than the models map, so
 * unknown properties are ignored.
 */
public final class JsonMapperProvider {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private JsonMapperProvider() {
    }

    public static ObjectMapper getMapper() {
        return MAPPER;
    }
}
