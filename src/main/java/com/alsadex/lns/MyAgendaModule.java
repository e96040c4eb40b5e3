package com.alsadex.lns;

/**
 * The personal agenda module: its screens show what its home button holds.
 */
public class MyAgendaModule extends ButtonModule {

    public MyAgendaModule(long eventId) {
        super(eventId, getModuleKey(), null);
    }

    /** The module key of the agenda home button. */
    public static String getModuleKey() {
        return "myagenda";
    }
}
