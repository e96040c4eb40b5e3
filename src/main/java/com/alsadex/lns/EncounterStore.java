package com.alsadex.lns;

import com.alsadex.Application;
import com.alsadex.dao.EncounterDao;
import com.alsadex.models.Encounter;

import java.util.List;

/**
 * The networking module's store: the encounters (business cards) kept in the current event's
 * database, among them the user's own card (myCarte).
 */
public class EncounterStore extends BaseModule {

    private static EncounterStore instance = null;

    public static EncounterStore getInstance() {
        if (needsNewInstance(instance)) {
            synchronized (EncounterStore.class) {
                if (needsNewInstance(instance)) {
                    instance = new EncounterStore();
                }
            }
        }
        return instance;
    }

    /** The module key of the networking home button. */
    public static String getModuleKey() {
        return "networking";
    }

    private EncounterDao getDao() {
        return Application.getInstance().getCurrentDaoSession().getEncounterDao();
    }

    /** The user's own card, or null when none is kept. */
    public Encounter getMyCard() {
        List<Encounter> cards = getDao().queryBuilder().where(EncounterDao.Properties.MyCarte.eq(true)).limit(1).list();
        return cards.isEmpty() ? null : cards.get(0);
    }

    /**
     * Keeps the encounter. replaceMyCard is set for an own card a badge login or lookup brings:
     * it takes the place of the own card kept, so the user keeps one card.
     */
    public void save(Encounter encounter, boolean replaceMyCard) {
        if (replaceMyCard && encounter.getId() == null) {
            Encounter kept = getMyCard();
            if (kept != null) {
                encounter.setId(kept.getId());
            }
        }
        getDao().insertOrReplace(encounter);
    }
}
