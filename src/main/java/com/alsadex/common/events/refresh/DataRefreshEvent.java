package com.alsadex.common.events.refresh;

/**
 * The data on show changed (e.g. an annotation was saved): screens showing it reload.
 */
public class DataRefreshEvent {
}
