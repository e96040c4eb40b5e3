package com.alsadex.util;

/**
 * Orientation of the screen.
 */
public enum Orientation {
	Portrait, Landscape
}
