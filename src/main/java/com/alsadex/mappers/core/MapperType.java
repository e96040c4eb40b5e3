package com.alsadex.mappers.core;

/** The kinds of body the mappers read. */
public enum MapperType {
    ADVERTS, LIST_EVENTS, RES_SUCCESS_ERROR, UPDATE, EVENT
}
