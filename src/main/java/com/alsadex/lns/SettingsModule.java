package com.alsadex.lns;

/**
 * The event's settings modules: the privacy ("confi") screen's key.
 */
public class SettingsModule extends BaseModule {

    private static SettingsModule instance = null;

    public static SettingsModule getInstance() {
        if (needsNewInstance(instance)) {
            synchronized (SettingsModule.class) {
                if (needsNewInstance(instance)) {
                    instance = new SettingsModule();
                }
            }
        }
        return instance;
    }

    /** The module key of the privacy home button. */
    public String getConfiModuleKey() {
        return "confi";
    }
}
