package com.alsadex.modules.map.gl;

/**
 * The part a marker plays on the map: none, an end of the route (start, destination) or the way to
 * the route's next or previous plan.
 */
public enum SelectType {
    NONE, START, DESTINATION, NEXT, PREVIOUS
}
