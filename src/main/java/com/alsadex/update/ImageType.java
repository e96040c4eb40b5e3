package com.alsadex.update;

/** The kinds of image a theme holds. */
public enum ImageType {
    Icon
}
