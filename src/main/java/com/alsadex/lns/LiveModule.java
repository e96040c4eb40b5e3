package com.alsadex.lns;

/**
 * The live module: its screen shows what its home button holds.
 */
public class LiveModule extends ButtonModule {

    public LiveModule(long eventId) {
        super(eventId, getModuleKey(), null);
    }

    /** The module key of the live home button. */
    public static String getModuleKey() {
        return "live";
    }
}
