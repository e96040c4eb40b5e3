package com.alsadex.mappers.core;

import com.alsadex.mappers.content.ContentMapper;

/**
 * Gives the mapper for a body of a format ("json") and kind; size is the body's length when known.
 */
public class MapperFactory {

    public Object getMapper(String format, MapperType type, long size) {
        if (type == MapperType.UPDATE || type == MapperType.EVENT) {
            return new ContentMapper<Object>();
        }
        return new Mapper();
    }

    public Mapper create(String format, MapperType type, int size) {
        return (Mapper) getMapper(format, type, size);
    }
}
