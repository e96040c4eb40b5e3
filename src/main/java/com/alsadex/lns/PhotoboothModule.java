package com.alsadex.lns;

/**
 * The photobooth module: pictures taken with a layer over them and sent to the event.
 */
public class PhotoboothModule extends BaseModule {

    /** The module key of the photobooth home button. */
    public static String getModuleKey() {
        return "photobooth";
    }
}
