package com.alsadex.models;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The visit ("my visit") settings of an event: the LNS modules it covers, kept as one
 * comma-separated column.
 */
public class Visit extends VisitBase {

    public Visit() {
        super();
    }

    public Visit(String id) {
        super(id);
    }

    public Visit(String id, String name, String lnsModulesEnabled, Boolean enabled) {
        super(id, name, lnsModulesEnabled, enabled);
    }

    /** The ids of the modules the visit covers. */
    public List<String> getLnsModulesEnabled() {
        return TextUtils.isEmpty(lnsModulesEnabled) ? new ArrayList<String>()
                : new ArrayList<>(Arrays.asList(lnsModulesEnabled.split(",")));
    }
}
