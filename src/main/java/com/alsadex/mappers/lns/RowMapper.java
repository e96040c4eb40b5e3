package com.alsadex.mappers.lns;

import com.alsadex.dao.DaoSession;
import com.alsadex.mappers.event.BaseMapper;
import com.alsadex.mappers.exception.MappingException;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

/**
 * A module block that is one row of its table, field for field: the event's visit settings
 * (Visit), a web link (WebLinkModule) or its badge service (Badge). An update replaces the row of
 * the same id.
 */
public class RowMapper extends BaseMapper {

    private final Class<?> type;

    public RowMapper(long totalSize, DaoSession daoSession, long eventId, boolean replaceExisting, Class<?> type) {
        super(totalSize, daoSession, eventId, replaceExisting);
        this.type = type;
    }

    @Override
    public Object parse(JsonParser parser) throws MappingException {
        try {
            Object row = objectMapper.readValue(parser, type);
            daoSession.insertOrReplace(row);
            return row;
        } catch (IOException e) {
            throw new MappingException(e);
        }
    }
}
