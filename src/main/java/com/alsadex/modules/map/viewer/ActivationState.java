package com.alsadex.modules.map.viewer;

/**
 * Whether the user's location and heading are being tracked on the map.
 */
public enum ActivationState {
    NONE, ACTIVATED
}
