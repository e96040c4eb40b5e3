package com.alsadex.modules.lns.details;

import com.alsadex.models.LnsEntity;

/**
 * Makes the details screen of an entity.
 */
public final class LnsDetailsFactory {

    private LnsDetailsFactory() {
    }

    public static LnsDetailsFragment create(LnsEntity entity) {
        return LnsDetailsFragment.newInstance(entity);
    }
}
