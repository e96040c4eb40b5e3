package com.alsadex.mappers.content;

import com.alsadex.entities.UpdateMessage;
import com.alsadex.mappers.exception.MappingException;
import com.alsadex.update.ThemeBuilder;
import com.alsadex.utils.JsonMapperProvider;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the legacy (v3) content bodies: the update message (UPDATE) and the event file (EVENT),
 * whose theme the ThemeBuilder stores; the file's version is the result.
 */
public class ContentMapper<T> {

    private ThemeBuilder themeBuilder;

    public void setThemeBuilder(ThemeBuilder themeBuilder) {
        this.themeBuilder = themeBuilder;
    }

    @SuppressWarnings("unchecked")
    public T map(InputStream stream, long eventId) throws MappingException {
        try {
            return (T) JsonMapperProvider.getMapper().readValue(stream, UpdateMessage.class);
        } catch (IOException e) {
            throw new MappingException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public T map(InputStream stream, long eventId, boolean update, long length) throws MappingException {
        try {
            return (T) Integer.valueOf(themeBuilder.build(JsonMapperProvider.getMapper().readTree(stream)));
        } catch (IOException e) {
            throw new MappingException(e);
        }
    }
}
