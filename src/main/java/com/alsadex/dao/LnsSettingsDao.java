/*
 * Maps LnsSettings entities to rows of the LNS_SETTINGS table through greenDAO's AbstractDao. The
 * eight columns keep one fixed order throughout: the Properties ordinals, the CREATE TABLE
 * statement, the 1-based bind slots in bindValues and the 0-based cursor offsets in readEntity all
 * follow it. The stored DaoSession is handed to every attached entity and gives access to the
 * LnsModule DAO. The deep queries use that DAO to join LNS_MODULE and fill each entity's related
 * module in the same pass.
 */
package com.alsadex.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.alsadex.models.LnsSettings;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table "LNS_SETTINGS".
*/
public class LnsSettingsDao extends AbstractDao<LnsSettings, Long> {

    /**
     * All three projections list the eight columns in Properties order; PROJECTION_DISTINCT_CURSOR
     * aliases DISTINCT(T._id) back to _id so the resulting cursor still exposes a column named
     * _id.
     */
    public static final String PROJECTION_DEFAULT = "SELECT T._id , T.ID_MODULE , T.FILTERS , T.SOCIAL_BAR_ACTIVATED , T.SOCIAL_BAR_PARAMS , T.DISPLAY_CATEGORIES_COUNTER , T.HIGHLIGHT_ON_TOP , T.DEFAULT_CAT   FROM LNS_SETTINGS T ";
    public static final String PROJECTION_DISTINCT = "SELECT DISTINCT(T._id), T.ID_MODULE, T.FILTERS, T.SOCIAL_BAR_ACTIVATED, T.SOCIAL_BAR_PARAMS, T.DISPLAY_CATEGORIES_COUNTER, T.HIGHLIGHT_ON_TOP, T.DEFAULT_CAT  FROM LNS_SETTINGS T ";
    public static final String PROJECTION_DISTINCT_CURSOR = "SELECT DISTINCT(T._id) as _id, T.ID_MODULE, T.FILTERS, T.SOCIAL_BAR_ACTIVATED, T.SOCIAL_BAR_PARAMS, T.DISPLAY_CATEGORIES_COUNTER, T.HIGHLIGHT_ON_TOP, T.DEFAULT_CAT  FROM LNS_SETTINGS T ";
    public static final String TABLENAME = "LNS_SETTINGS";

    /**
     * Properties of entity LnsSettings.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column's position read by readEntity; id is the primary key and maps
         * to SQLite's _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property IdModule = new Property(1, String.class, "idModule", false, "ID_MODULE");
        public final static Property Filters = new Property(2, String.class, "filters", false, "FILTERS");
        /**
         * Boolean properties are stored in INTEGER columns as 0 or 1, see bindValues and
         * readEntity.
         */
        public final static Property SocialBarActivated = new Property(3, Boolean.class, "socialBarActivated", false, "SOCIAL_BAR_ACTIVATED");
        public final static Property SocialBarParams = new Property(4, String.class, "socialBarParams", false, "SOCIAL_BAR_PARAMS");
        public final static Property DisplayCategoriesCounter = new Property(5, Boolean.class, "displayCategoriesCounter", false, "DISPLAY_CATEGORIES_COUNTER");
        public final static Property HighlightOnTop = new Property(6, Boolean.class, "highlightOnTop", false, "HIGHLIGHT_ON_TOP");
        public final static Property DefaultCat = new Property(7, String.class, "defaultCat", false, "DEFAULT_CAT");
    }

    /**
     * Needed by attachEntity and by the deep queries; JsonIgnore keeps the session out of Jackson
     * serialization.
     */
    @JsonIgnore
    private DaoSession daoSession;


    /**
     * With this constructor daoSession stays null, so the deep-query methods, which read
     * daoSession, need the two-argument constructor.
     */
    public LnsSettingsDao(DaoConfig config) {
        super(config);
    }
    
    public LnsSettingsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix is applied to both the table and the index statement, so with
        // ifNotExists true a repeated call on an existing schema does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals and the bind and read positions
        // below.
        db.execSQL("CREATE TABLE " + constraint + "'LNS_SETTINGS' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'ID_MODULE' TEXT," + // 1: idModule
                "'FILTERS' TEXT," + // 2: filters
                "'SOCIAL_BAR_ACTIVATED' INTEGER," + // 3: socialBarActivated
                "'SOCIAL_BAR_PARAMS' TEXT," + // 4: socialBarParams
                "'DISPLAY_CATEGORIES_COUNTER' INTEGER," + // 5: displayCategoriesCounter
                "'HIGHLIGHT_ON_TOP' INTEGER," + // 6: highlightOnTop
                "'DEFAULT_CAT' TEXT);"); // 7: defaultCat
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_LNS_SETTINGS_ID_MODULE ON LNS_SETTINGS" +
                " (ID_MODULE);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LNS_SETTINGS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LnsSettings entity) {
        // The compiled statement is reused between entities, and a null field skips its bind;
        // clearing first makes such a slot NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
    	// Runs before any getter, so whatever onBeforeSave prepares is what gets bound.
    	entity.onBeforeSave();
        Long id = entity.getId();
        if (id != null) {
            // Bind slots are 1-based, one more than the Property ordinal: id is slot 1, idModule
            // slot 2, up to defaultCat in slot 8.
            stmt.bindLong(1, id);
        }
 
        String idModule = entity.getIdModule();
        if (idModule != null) {
            stmt.bindString(2, idModule);
        }
 
        String filters = entity.getFilters();
        if (filters != null) {
            stmt.bindString(3, filters);
        }
 
        Boolean socialBarActivated = entity.getSocialBarActivated();
        if (socialBarActivated != null) {
            // true binds 1 and false binds 0; a null Boolean leaves the slot NULL, so three states
            // are kept.
            stmt.bindLong(4, socialBarActivated ? 1L: 0L);
        }
 
        String socialBarParams = entity.getSocialBarParams();
        if (socialBarParams != null) {
            stmt.bindString(5, socialBarParams);
        }
 
        Boolean displayCategoriesCounter = entity.getDisplayCategoriesCounter();
        if (displayCategoriesCounter != null) {
            stmt.bindLong(6, displayCategoriesCounter ? 1L: 0L);
        }
 
        Boolean highlightOnTop = entity.getHighlightOnTop();
        if (highlightOnTop != null) {
            stmt.bindLong(7, highlightOnTop ? 1L: 0L);
        }
 
        String defaultCat = entity.getDefaultCat();
        if (defaultCat != null) {
            stmt.bindString(8, defaultCat);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(LnsSettings entity) {
        super.attachEntity(entity);
        // Gives the entity the session so it can reach related data itself.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column counted from offset; a NULL _id yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LnsSettings readEntity(Cursor cursor, int offset) {
        // The offset lets this reader work when the settings columns do not start at index 0, as
        // in the joined cursor of loadCurrentDeep. Boolean columns become true for any non-zero
        // value and stay null for NULL.
        LnsSettings entity = new LnsSettings( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // idModule
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // filters
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // socialBarActivated
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // socialBarParams
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // displayCategoriesCounter
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // highlightOnTop
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // defaultCat
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LnsSettings entity, int offset) {
        // Refreshes an existing instance in place with the same column mapping as the constructor
        // path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIdModule(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFilters(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSocialBarActivated(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setSocialBarParams(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDisplayCategoriesCounter(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setHighlightOnTop(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setDefaultCat(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(LnsSettings entity, long rowId) {
        // Because _id is an INTEGER PRIMARY KEY, the SQLite row id is the key, so it is written
        // back to the entity after insert.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(LnsSettings entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }
    
    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Deep SELECT text, built once on first use and cached.
     */
    private String selectDeep;
    
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Settings columns come first, then the module columns; loadCurrentDeep depends on
            // this order.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getLnsModuleDao().getAllColumns());
            builder.append(" FROM LNS_SETTINGS T");
            // A LEFT JOIN keeps settings rows with no matching module; their module columns are
            // then NULL.
            builder.append(" LEFT JOIN LNS_MODULE T0 ON T.'ID_MODULE'=T0.'ID'");
            // The trailing space lets callers append a WHERE clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected LnsSettings loadCurrentDeep(Cursor cursor, boolean lock) {
        // The module columns start right after the settings columns; with eight settings columns,
        // offset is 8.
        LnsSettings entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        entity.setLnsModule(loadCurrentOther(daoSession.getLnsModuleDao(), cursor, offset));

        return entity;    
    }

    public LnsSettings loadDeep(Long key) {
        // Deep loading by key requires a single-column primary key.
        assertSinglePk();
        // A null key returns null without running a query.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Adds an equality condition with a placeholder for the primary-key column on alias T.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // rawQuery takes string arguments, so the key is passed in its decimal text form.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // Zero rows return null, more than one row throws; for example two rows give "count
            // was 2".
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes lock true because no identity-scope lock is held on this path.
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new LnsSettings objects. */
    public List<LnsSettings> loadAllDeepFromCursor(Cursor cursor) {
        // The count presizes the list and reserves room in the identity scope before reading.
        int count = cursor.getCount();
        List<LnsSettings> list = new ArrayList<LnsSettings>(count);
        
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // The identity scope is locked once for the whole loop, so each row is read with
                // lock false.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocks in finally so a failing row does not leave the scope locked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Unlike loadAllDeepFromCursor, which leaves the cursor open for the caller, this closes it.
     */
    protected List<LnsSettings> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<LnsSettings> queryDeep(String where, String... selectionArg) {
        // where is appended as-is after the deep SELECT, so it should start with a clause such as
        // WHERE and refer to columns through the aliases T and T0; selectionArg fills its ?
        // placeholders in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
