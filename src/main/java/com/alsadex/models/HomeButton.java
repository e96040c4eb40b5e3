package com.alsadex.models;

import android.os.Bundle;

/**
 * A button of the event's home menu, opening a module; extras travel with it to the module and
 * are not stored.
 */
public class HomeButton extends HomeButtonBase {

    private transient Bundle extras;

    public HomeButton() {
        super();
    }

    public HomeButton(Long id) {
        super(id);
    }

    public HomeButton(Long id, String module, String moduleId, String title, String subtitle, String icon, String colorFilter,
            Integer prio) {
        super(id, module, moduleId, title, subtitle, icon, colorFilter, prio);
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }
}
