package com.alsadex.models;

import com.alsadex.dao.LnsActionDao;

/**
 * The structure of an LNS module's entities: its sections and actions.
 */
public class LnsStructure extends LnsStructureBase {

    /** Type of the action that shows the table of contents. */
    public static final String ACTION_TABLE_OF_CONTENTS = "toc";

    public LnsStructure() {
        super();
    }

    public LnsStructure(String id) {
        super(id);
    }

    /** True when one of the structure's actions is the table of contents. */
    public Boolean hasTableOfContents() {
        return daoSession.getLnsActionDao().queryBuilder()
                .where(LnsActionDao.Properties.IdStructure.eq(id), LnsActionDao.Properties.Type.eq(ACTION_TABLE_OF_CONTENTS))
                .count() > 0;
    }
}
