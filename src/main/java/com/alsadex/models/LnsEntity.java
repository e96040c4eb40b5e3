package com.alsadex.models;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An entity of an LNS module (a speaker, an exhibitor, a session...), with its visit (my visit).
 */
public class LnsEntity extends LnsEntityBase {

    public LnsEntity() {
        super();
    }

    public LnsEntity(String id) {
        super(id);
    }

    public LnsEntity(String id, String name, String description, String description2, String icon, Date startDate,
            Date endDate, Boolean highlighted, String headerImage, Integer likeCount, Integer checkInCount,
            String idModule, String name2) {
        super(id, name, description, description2, icon, startDate, endDate, highlighted, headerImage, likeCount,
                checkInCount, idModule, name2);
    }

    /** The name, followed by the second name when there is one. */
    public String getTitle() {
        return TextUtils.isEmpty(name2) ? name : name + " " + name2;
    }

    /** The non-empty descriptions, in order. */
    public List<String> getDescriptions() {
        final List<String> descriptions = new ArrayList<>();
        if (!TextUtils.isEmpty(description)) {
            descriptions.add(description);
        }
        if (!TextUtils.isEmpty(description2)) {
            descriptions.add(description2);
        }
        return descriptions;
    }

    /** The visit of this entity, or null when it has none yet. */
    public MvLns getSingleVisit() {
        final List<MvLns> visits = getVisits();
        return visits.isEmpty() ? null : visits.get(0);
    }

    public void createVisitIfNeeded() {
        if (getSingleVisit() == null) {
            final MvLns visit = new MvLns();
            visit.setEntId(id);
            daoSession.getMvLnsDao().insert(visit);
            resetVisits();
        }
    }
}
