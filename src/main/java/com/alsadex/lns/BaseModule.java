package com.alsadex.lns;

import com.alsadex.auth.AuthOptions;

/**
 * The data behind a module's screen: what it loads, how it is named and which module row it is.
 * Subclasses override what they have.
 */
public abstract class BaseModule {

    /** For lazily made singletons: true while none is made yet. */
    public static boolean needsNewInstance(Object instance) {
        return instance == null;
    }

    /**
     * What to sign in to for the account of event eventId, asked from a screen of the event
     * screenEventId; the events give no login hints, so the sign-in screen shows its own.
     */
    public static AuthOptions buildAuthOptions(long screenEventId, long eventId) {
        return new AuthOptions(eventId, null, null);
    }

    /** Loads the module's data; called off the UI thread. */
    public void load() {
    }

    /** Loads the data again. */
    public void refresh() {
        load();
    }

    public String getSubtitle() {
        return null;
    }

    public String getModuleName() {
        return null;
    }

    public String getModuleId() {
        return null;
    }

    public String getType() {
        return null;
    }
}
