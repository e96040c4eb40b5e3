/*
 * Answers the read queries of one LNS module within one event: entities, categories with entry
 * counts, fields, sections, actions, comments and the visitor's notes. Most methods assemble SQL
 * from greenDAO column names and run it through Query.internalCreate, a DAO query builder or a raw
 * cursor query. The event id and module id given at construction scope the instance queries, while
 * the static methods take the event id as an argument. Category lists are built in two passes:
 * rows or synthetic categories are created first, then counts are filled in and categories without
 * entries are dropped. Some methods read from the session for the stored event id and others from
 * the application's current session. Cursors returned by queryEntityCursor and queryFilteredCursor
 * are left open for the caller to close.
 */
package com.alsadex.lns;

import android.database.Cursor;
import android.text.TextUtils;

import com.alsadex.Application;
import com.alsadex.dao.ALnsEntityCategoryDao;
import com.alsadex.dao.CommentDao;
import com.alsadex.dao.DaoSession;
import com.alsadex.dao.FileObjectDao;
import com.alsadex.dao.LnsActionDao;
import com.alsadex.dao.LnsCategoryDao;
import com.alsadex.dao.LnsEntityDao;
import com.alsadex.dao.LnsFieldDao;
import com.alsadex.dao.LnsFieldDescriptionDao;
import com.alsadex.dao.LnsModuleDao;
import com.alsadex.dao.LnsSectionDao;
import com.alsadex.dao.LnsSortDao;
import com.alsadex.dao.MvLnsAnnotationNoteDao;
import com.alsadex.dao.MvLnsAudioNoteDao;
import com.alsadex.dao.MvLnsDao;
import com.alsadex.dao.MvLnsPhotoNoteDao;
import com.alsadex.dao.MvLnsVideoNoteDao;
import com.alsadex.dao.MvLnsWrittenNoteDao;
import com.alsadex.dao.VisitDao;
import com.alsadex.models.Comment;
import com.alsadex.models.InfoEvent;
import com.alsadex.models.LnsAction;
import com.alsadex.models.LnsCategory;
import com.alsadex.models.LnsEntity;
import com.alsadex.models.LnsField;
import com.alsadex.models.LnsFieldDescription;
import com.alsadex.models.LnsModule;
import com.alsadex.models.LnsSection;
import com.alsadex.models.LnsSort;
import com.alsadex.models.MvLnsAnnotationNote;
import com.alsadex.models.MvLnsAudioNote;
import com.alsadex.models.MvLnsPhotoNote;
import com.alsadex.models.MvLnsVideoNote;
import com.alsadex.models.MvLnsWrittenNote;
import com.alsadex.models.Visit;
import com.alsadex.modules.lns.details.LnsFieldDetailsBuilder;
import com.alsadex.modules.lns.list.LnsListQuery;
import com.alsadex.modules.lns.list.LnsListQueryBuilder;
import com.alsadex.utils.CollectionUtils;
import com.alsadex.utils.CursorUtils;
import com.alsadex.utils.DateUtils;
import com.alsadex.utils.SqlFilters;
import com.heidelberg.diabeteskongress.R;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Reports the module id given at construction and the fixed type key "lns" to BaseModule through
 * getModuleId and getType.
 */
public class LnsRepository extends BaseModule {

    /**
     * Static SQL tail for queryEntityCursor that keeps only entities whose MV_LNS row is
     * referenced by a not-deleted note in any of the five note tables, or whose Note5 column is
     * set. Each subquery treats IS_DELETED NULL or any value other than 1 as live. The single ?
     * binds the module id, and names are ordered with UPPER so "apple" and "Banana" sort as a, B
     * rather than B, a.
     */
    private static final StringBuilder noteJoinSql = new StringBuilder().append(" INNER JOIN ")
            .append("MV_LNS")
            .append(" mv ON mv.ENT_ID=T.ID ")
            .append(" WHERE (mv.").append(MvLnsDao.Properties.Id.columnName).append(" IN (")
            .append(buildSelectSql(MvLnsAnnotationNoteDao.Properties.VisitId.columnName, "MV_LNS_ANNOTATION_NOTE"))
            .append(" WHERE ")
            .append("MV_LNS_ANNOTATION_NOTE")
            .append('.')
            .append(MvLnsAnnotationNoteDao.Properties.IsDeleted.columnName)
            .append(" IS NULL OR ")
            .append("MV_LNS_ANNOTATION_NOTE")
            .append('.')
            .append(MvLnsAnnotationNoteDao.Properties.IsDeleted.columnName)
            .append("<>1")
            .append(')')
            .append(" OR mv.").append(MvLnsDao.Properties.Id.columnName).append(" IN (")
            .append(buildSelectSql(MvLnsAudioNoteDao.Properties.VisitId.columnName, "MV_LNS_AUDIO_NOTE"))
            .append(" WHERE ")
            .append("MV_LNS_AUDIO_NOTE")
            .append('.')
            .append(MvLnsAudioNoteDao.Properties.IsDeleted.columnName)
            .append(" IS NULL OR ")
            .append("MV_LNS_AUDIO_NOTE")
            .append('.')
            .append(MvLnsAudioNoteDao.Properties.IsDeleted.columnName)
            .append("<>1")
            .append(')')
            .append(" OR mv.").append(MvLnsDao.Properties.Id.columnName).append(" IN (")
            .append(buildSelectSql(MvLnsPhotoNoteDao.Properties.VisitId.columnName, "MV_LNS_PHOTO_NOTE"))
            .append(" WHERE ")
            .append("MV_LNS_PHOTO_NOTE")
            .append('.')
            .append(MvLnsPhotoNoteDao.Properties.IsDeleted.columnName)
            .append(" IS NULL OR ")
            .append("MV_LNS_PHOTO_NOTE")
            .append('.')
            .append(MvLnsPhotoNoteDao.Properties.IsDeleted.columnName)
            .append("<>1")
            .append(')')
            .append(" OR mv.").append(MvLnsDao.Properties.Id.columnName).append(" IN (")
            .append(buildSelectSql(MvLnsVideoNoteDao.Properties.VisitId.columnName, "MV_LNS_VIDEO_NOTE"))
            .append(" WHERE ")
            .append("MV_LNS_VIDEO_NOTE")
            .append('.')
            .append(MvLnsVideoNoteDao.Properties.IsDeleted.columnName)
            .append(" IS NULL OR ")
            .append("MV_LNS_VIDEO_NOTE")
            .append('.')
            .append(MvLnsVideoNoteDao.Properties.IsDeleted.columnName)
            .append("<>1")
            .append(')')
            .append(" OR mv.").append(MvLnsDao.Properties.Id.columnName).append(" IN (")
            .append(buildSelectSql(MvLnsWrittenNoteDao.Properties.VisitId.columnName, "MV_LNS_WRITTEN_NOTE"))
            .append(" WHERE ")
            .append("MV_LNS_WRITTEN_NOTE")
            .append('.')
            .append(MvLnsWrittenNoteDao.Properties.IsDeleted.columnName)
            .append(" IS NULL OR ")
            .append("MV_LNS_WRITTEN_NOTE")
            .append('.')
            .append(MvLnsWrittenNoteDao.Properties.IsDeleted.columnName)
            .append("<>1")
            .append(')').append(" OR mv.").append(MvLnsDao.Properties.Note5.columnName).append(" IS NOT NULL ").append(") AND T.")
            .append(LnsEntityDao.Properties.IdModule.columnName)
            .append("=?")
            .append(" ORDER BY UPPER(T.").append(LnsEntityDao.Properties.Name.columnName).append(") ASC");
    /**
     * Picks the DAO session for methods that call getDaoSession(eventId); it stays 0 when the
     * no-argument constructor is used.
     */
    private long eventId;
    /**
     * Module whose entities, categories and counts instance queries are limited to; null after the
     * no-argument constructor.
     */
    private String moduleId;

    public LnsRepository() {
    }

    public LnsRepository(long eventId, String moduleId) {
        super();

        this.eventId = eventId;
        this.moduleId = moduleId;
    }

    public long getEventId() {
        return eventId;
    }

    /**
     * The same key is returned by getType, so the static and instance forms always agree.
     */
    public static String getModuleKey() {
        return "lns";
    }

    @Override
    public String getModuleId() {
        return moduleId;
    }

    @Override
    public String getType() {
        return getModuleKey();
    }

    /**
     * True when at least one enabled Visit row lists this module. The list column is matched with
     * LIKE %moduleId%, a substring test, so module "12" also matches a stored list that only
     * contains "123".
     */
    public boolean hasVisitEnabled() {
        return Application.getInstance().getDaoSession(eventId)
                .getVisitDao().queryBuilder()
                .where(VisitDao.Properties.LnsModulesEnabled.like("%" + moduleId + "%"),
                        VisitDao.Properties.Enabled.eq(true))
                .count() >= 1;
    }

    /**
     * Uses the eventId argument, not the field, to choose the session, so it can read another
     * event's categories.
     */
    public LnsCategory loadCategory(long eventId, String id) {
        return Application.getInstance().getDaoSession(eventId)
                .getLnsCategoryDao().load(id);
    }

    public LnsFieldDescription findFieldDescription(String fieldDescriptionId) {
        return Application.getInstance().getDaoSession(eventId).getLnsFieldDescriptionDao()
                .load(fieldDescriptionId);
    }

    /**
     * Finds the module's default sort by joining LNS_SORT to the entity's module: the entity id
     * selects the module, then sorts of that module with DEFAULT_SORT=1 are returned. With several
     * such rows the first one the database yields is used, since there is no ORDER BY; with none
     * the result is null.
     */
    public LnsSort findDefaultSort(String idEntity) {
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder
                .append("SELECT DISTINCT(T.ID), T.ID_MODULE, T.FIELD_DESCRIPTION_ID, T.NAME, T.TYPE, T.DEFAULT_SORT, T.ORDER_ASC ")
                .append(" FROM LNS_SORT T ");
        sqlBuilder
                .append(" INNER JOIN LNS_ENTITY le ON le.")
                .append(LnsEntityDao.Properties.IdModule.columnName)
                .append("=T.")
                .append(LnsSortDao.Properties.IdModule.columnName);
        sqlBuilder
                .append(" WHERE le.")
                .append(LnsEntityDao.Properties.Id.columnName)
                .append("=? AND T.")
                .append(LnsSortDao.Properties.DefaultSort.columnName)
                .append("=1");
        sqlBuilder.append(';');
        List<Object> parameters = new ArrayList<Object>();
        parameters.add(idEntity);
        List<LnsSort> sorts = Query.internalCreate(Application.getInstance().getDaoSession(eventId)
                .getLnsSortDao(), sqlBuilder.toString(), parameters.toArray()).list();
        return CollectionUtils.isEmpty(sorts) ? null : sorts.get(0);
    }

    /**
     * Reads from the current session rather than the session of the stored event id.
     */
    public List<LnsModule> getEnabledModules() {
        return Application.getInstance().getCurrentDaoSession()
                .getLnsModuleDao().queryBuilder().where(LnsModuleDao.Properties.IsEnabled.eq(true)).list();
    }

    /**
     * Narrows the enabled modules to those listed on the event's Visit row and sorts them by name.
     * Returns null, not an empty list, when there is no Visit row or its module list is empty;
     * callers must handle null.
     */
    public List<LnsModule> getVisitModules() {
        List<LnsModule> modules = getEnabledModules();
        Visit visit = Application.getInstance().getDaoSession(eventId)
                .getVisitDao().queryBuilder().unique();
        if (visit != null) {
            List<String> lnsModulesEnabled = visit.getLnsModulesEnabled();
            if (CollectionUtils.isEmpty(lnsModulesEnabled)) {
                modules = null;
            } else {
                // Removes through the iterator so the list can shrink while it is walked; removing
                // through the list itself would throw ConcurrentModificationException.
                for (Iterator<LnsModule> iterator = modules.iterator(); iterator.hasNext(); ) {
                    LnsModule module = iterator.next();
                    if (!lnsModulesEnabled.contains(module.getId())) {
                        iterator.remove();
                    }
                }
                // Sorting happens only on the filtered path; the null results above never reach
                // it.
                Collections.sort(modules, new LnsModuleNameComparator(this));
            }
        } else {
            modules = null;
        }
        return modules;
    }

    public LnsModule loadModule(String id) {
        return Application.getInstance().getDaoSession(eventId)
                .getLnsModuleDao().load(id);
    }

    /**
     * Returns the entity's value for one field description as text, whatever type it was stored
     * under. The first matching field wins; its string value is preferred, then the integer, then
     * the double, so a field with intValue 3 and no string yields "3". Returns null when no field
     * matches or every value is null.
     */
    public String getFieldValue(LnsEntity entity, String fieldDescriptionId) {
        //NOTE no assumption can be made here about field type -> compose value instead
        String value = null;
        List<LnsField> fields = Application.getInstance().getDaoSession(eventId)
                .getLnsFieldDao().queryBuilder()
                .where(LnsFieldDao.Properties.IdEntity.eq(entity.getId()),
                        LnsFieldDao.Properties.IdFieldDescription.eq(fieldDescriptionId)).list();
        if (!CollectionUtils.isEmpty(fields)) {
            LnsField field = fields.get(0);
            if (field != null) {
                value = field.getStringValue();
                if (value == null) {
                    Integer intValue = field.getIntValue();
                    if (intValue != null) {
                        value = intValue.toString();
                    } else {
                        Double doubleValue = field.getDoubleValue();
                        if (doubleValue != null) {
                            value = doubleValue.toString();
                        }
                    }
                }
            }
        }
        return value;
    }

    /**
     * Builds the synthetic "all" entry shown first in a child list: it inherits the parent's
     * module, colour and icon through copyCategory and takes its count from the parent.
     */
    private LnsCategory buildAllCategory(LnsCategory parent) {
        LnsCategory all = copyCategory(parent);
        all.setType("all");
        all.setName(Application.getInstance().getString(R.string.all));
        // The count is computed for the parent's own type, not for "all"; a parent of type
        // "highlight" therefore gives the number of highlighted entities of the module.
        all.setCount(countCategoryEntries(parent));
        return all;
    }

    /**
     * Builds the synthetic "what's on now" entry that dateCategories puts first; its count comes
     * from countNowEntities.
     */
    private LnsCategory buildNowCategory(LnsCategory parent) {
        LnsCategory now = copyCategory(parent);
        now.setType("now");
        now.setName(Application.getInstance().getString(R.string.whats_on_now));
        now.setCount(countNowEntities());
        return now;
    }

    /**
     * Counts module entities that have both dates and either start within the next hour or are
     * already running. With now at 10:00 the window ends at 11:00: an entity starting 10:30
     * counts, one running 09:00–12:00 counts, one starting 11:30 does not. BETWEEN is inclusive,
     * so a start exactly at 11:00 counts.
     */
    private int countNowEntities() {
        long now = System.currentTimeMillis();
        long end = now + TimeUnit.HOURS.toMillis(1);
        QueryBuilder<LnsEntity> nowBuilder = Application.getInstance().getDaoSession(eventId)
                .getLnsEntityDao().queryBuilder();
        nowBuilder.where(LnsEntityDao.Properties.IdModule.eq(moduleId),
                LnsEntityDao.Properties.StartDate.isNotNull(),
                LnsEntityDao.Properties.EndDate.isNotNull(),
                nowBuilder.or(LnsEntityDao.Properties.StartDate.between(now, end),
                        nowBuilder.and(LnsEntityDao.Properties.EndDate.gt(now),
                                LnsEntityDao.Properties.StartDate.lt(now))));
        // The long count is narrowed to int, which is enough for any realistic number of entities.
        return (int) nowBuilder.count();
    }

    /**
     * Creates a fresh category whose parent is the original and copies module, colour and icon
     * from it; with a null original only the null parent and priority 0 are set. Id, name, type
     * and count are left for the caller to fill.
     */
    private LnsCategory copyCategory(LnsCategory original) {
        LnsCategory copy = new LnsCategory();
        copy.setCategoryParent(original);
        if (original != null) {
            copy.setLnsModule(original.getLnsModule());
            copy.setColor(original.getColor());
            copy.setIcon(original.getIcon());
        }
        // Priority 0 keeps synthetic categories ahead of stored ones, which carry their own
        // priorities.
        copy.setPrio(0L);
        return copy;
    }

    /**
     * Returns the child categories to show under a parent. Date and field parents are expanded on
     * the fly by dateCategories and fieldCategories and return early, so they skip the "all" entry
     * and count pruning below. For other parents the stored categories are read, an "all" entry is
     * added when a parent category object is given, and counts are applied.
     */
    public List<LnsCategory> listCategories(String parentCategoryId, LnsCategory category,
                                            CategoryFilter childrenFilter) {
        if (category != null && "date".equals(category.getType())) {
            return dateCategories(category);
        } else if (category != null && "field".equals(category.getType())) {
            return fieldCategories(category);
        }
        QueryBuilder<LnsCategory> queryBuilder = Application.getInstance().getCurrentDaoSession()
                .getLnsCategoryDao().queryBuilder();
        // Keeps a category when its count is null or positive, or when its type is not "custom";
        // so only custom categories with a stored count of 0 are excluded here. Non-custom
        // zero-count rows pass and are removed later by setCategoryCounts.
        queryBuilder.where(LnsCategoryDao.Properties.IdModule.eq(this.moduleId),
                queryBuilder.or(LnsCategoryDao.Properties.Count.isNull(),
                        LnsCategoryDao.Properties.Count.gt(0),
                        LnsCategoryDao.Properties.Type.notEq("custom")));
        // An empty parent category id selects top-level categories.
        if (!TextUtils.isEmpty(parentCategoryId)) {
            queryBuilder.where(LnsCategoryDao.Properties.IdCategoryParent.eq(parentCategoryId));
        } else {
            queryBuilder.where(LnsCategoryDao.Properties.IdCategoryParent.isNull());
        }
        // Ties in priority fall back to alphabetical name order.
        List<LnsCategory> categories = queryBuilder
                .orderAsc(LnsCategoryDao.Properties.Prio,
                        LnsCategoryDao.Properties.Name).list();
        if (category != null) {
            // Inserted at index 0 so it is listed before every stored category; it is still
            // removed by setCategoryCounts when its count is 0.
            categories.add(0, buildAllCategory(category));
        }
        // Must run after the "all" entry is added so that entry is pruned like the others when
        // empty.
        setCategoryCounts(categories);
        return categories;
    }

    /**
     * Expands a category of type "field" into one "fieldLeaf" child per distinct string value
     * stored for its field description. Returns null when the category is null, has no field
     * description id, or no rows come back.
     */
    private List<LnsCategory> fieldCategories(LnsCategory category) {
        List<LnsCategory> categories = null;
        if (category != null) {
            String idFieldDescription = category.getIdFieldDescription();
            if (!TextUtils.isEmpty(idFieldDescription)) {
                StringBuilder sqlBuilder = new StringBuilder();
                // Groups by STRING_VALUE and counts field rows per value, so three fields with
                // "Poster" and one with "Talk" yield Poster/3 and Talk/1. Rows are not limited to
                // this module's entities; every LNS_FIELD row with that description id is counted.
                sqlBuilder
                        .append("SELECT DISTINCT (")
                        .append('T')
                        .append('.')
                        .append(LnsFieldDao.Properties.StringValue.columnName)
                        .append("), COUNT(")
                        .append('T')
                        .append('.')
                        .append(LnsFieldDao.Properties.Id.columnName)
                        .append(") ");
                sqlBuilder
                        .append(" FROM ")
                        .append("LNS_FIELD")
                        .append(' ')
                        .append('T')
                        .append(" ");
                sqlBuilder
                        .append(" WHERE ")
                        .append('T')
                        .append('.')
                        .append(LnsFieldDao.Properties.IdFieldDescription.columnName)
                        .append("=?")
                        .append(" GROUP BY ").append('T').append('.').append(LnsFieldDao.Properties.StringValue.columnName);
                sqlBuilder.append(';');
                Cursor cursor = null;
                try {
                    String[] selectionArgs = new String[1];
                    selectionArgs[0] = idFieldDescription;
                    cursor = Application.getInstance().getDaoSession(eventId)
                            .getDatabase()
                            .rawQuery(sqlBuilder.toString(), selectionArgs);
                    // The cursor is closed in the finally block even if reading fails; the
                    // categories built from it hold plain values, not the cursor.
                    categories = readFieldCategories(category, cursor);
                } finally {
                    CursorUtils.closeQuietly(cursor);
                }
            }
        }
        return categories;
    }

    /**
     * Turns each cursor row into a child category: column 0 is the value used as name, column 1
     * its count. Returns null rather than an empty list when the cursor is null or has no rows.
     */
    private List<LnsCategory> readFieldCategories(LnsCategory category, Cursor cursor) {
        List<LnsCategory> categories;
        if (cursor != null && cursor.moveToFirst()) {
            categories = new ArrayList<>();
            do {
                LnsCategory child = new LnsCategory(category);
                child.setType("fieldLeaf");
                child.setName(cursor.getString(0));
                child.setCount(cursor.getInt(1));
                child.setLnsModule(category.getLnsModule());
                categories.add(child);
            } while (cursor.moveToNext());
        } else {
            categories = null;
        }
        return categories;
    }

    /**
     * Refreshes the two counts that change over time — "now" entries from countNowEntities and
     * "visit" entries from countFavorites — then drops every category whose count is null or 0.
     * Other types keep the count already stored on them. The same list is modified in place and
     * returned; null or empty input is returned as is.
     */
    public List<LnsCategory> setCategoryCounts(List<LnsCategory> categories) {
        if (!CollectionUtils.isEmpty(categories)) {
            for (Iterator<LnsCategory> iterator = categories.iterator(); iterator.hasNext(); ) {
                LnsCategory category = iterator.next();
                if ("now".equals(category.getType())) {
                    category.setCount(countNowEntities());
                } else if ("visit".equals(category.getType())) {
                    category.setCount(countFavorites());
                }
                // Null counts are removed here, whereas removeEmptyCategories keeps them; the two
                // prune differently.
                if (category.getCount() == null || category.getCount() == 0) {
                    iterator.remove();
                }
            }
        }
        return categories;
    }

    /**
     * Expands a "date" category into a "now" entry plus one "day" entry per calendar day from the
     * earliest start to the latest end of the module's entities, each with its count. When no
     * module entity has both dates, an empty list is returned.
     */
    private List<LnsCategory> dateCategories(LnsCategory category) {
        List<LnsCategory> categories = new ArrayList<LnsCategory>();
        // Earliest-starting entity of the module that has both dates; it marks the first day.
        LnsEntity first = Application.getInstance().getDaoSession(eventId)
                .getLnsEntityDao().queryBuilder()
                .where(LnsEntityDao.Properties.IdModule.eq(moduleId),
                        LnsEntityDao.Properties.StartDate.isNotNull(),
                        LnsEntityDao.Properties.EndDate.isNotNull())
                .orderAsc(LnsEntityDao.Properties.StartDate).limit(1).unique();
        // Latest-ending entity of the module that has both dates; it marks the last day.
        LnsEntity last = Application.getInstance().getDaoSession(eventId)
                .getLnsEntityDao().queryBuilder()
                .where(LnsEntityDao.Properties.IdModule.eq(moduleId),
                        LnsEntityDao.Properties.StartDate.isNotNull(),
                        LnsEntityDao.Properties.EndDate.isNotNull())
                .orderDesc(LnsEntityDao.Properties.EndDate).limit(1).unique();
        if (first != null && last != null) {
            // Added before the day entries so it is listed first.
            categories.add(buildNowCategory(category));
            List<Date> dates = DateUtils.getDaysBetween(first.getStartDate(), last.getEndDate(), true);
            // Stays null when the event has no InfoEvent row; countEntitiesOnDayIn then falls back
            // to the device default zone. An InfoEvent without a time zone also maps to the
            // default.
            TimeZone timeZone = null;
            InfoEvent infoEvent = Application.getInstance().getDaoSession(eventId)
                    .getInfoEventDao().queryBuilder().unique();
            if (infoEvent != null) {
                timeZone = infoEvent.getTimezone() == null ? TimeZone.getDefault() :
                        TimeZone.getTimeZone(infoEvent.getTimezone());
            }
            for (Date date : dates) {
                LnsCategory dateCategory = new LnsCategory();
                // The day's millisecond value is kept as text; countForCategory parses it back
                // with Long.parseLong for "day" categories.
                dateCategory.setTarget(String.valueOf(date.getTime()));
                // DateFormat.getDateInstance formats with the device's default locale and time
                // zone, which can differ from the event zone used for the count.
                dateCategory.setName(DateFormat.getDateInstance().format(date));
                dateCategory.setCategoryParent(category);
                dateCategory.setDefaultSort(category.getDefaultSort());
                dateCategory.setType("day");
                // Using the millisecond value as priority makes priority order the same as
                // chronological order.
                dateCategory.setPrio(date.getTime());
                dateCategory.setLnsModule(category.getLnsModule());
                dateCategory.setCount(countEntitiesOnDayIn(date.getTime(), timeZone));
                categories.add(dateCategory);
            }
            // Drops days with a count of 0, including the "now" entry when nothing is running;
            // days whose count came back null remain.
            removeEmptyCategories(categories);
        }
        return categories;
    }

    /**
     * Removes categories whose count is exactly 0 and keeps those with a null count.
     */
    private void removeEmptyCategories(List<LnsCategory> categories) {
        for (Iterator<LnsCategory> iterator = categories.iterator(); iterator.hasNext(); ) {
            LnsCategory category = iterator.next();
            if (category.getCount() != null && category.getCount() == 0) {
                iterator.remove();
            }
        }
    }

    /**
     * Counts entities starting or ending on the day containing time, using the event's time zone
     * when an InfoEvent row exists and the device default otherwise.
     */
    public Integer countEntitiesOnDay(long time) {
        InfoEvent infoEvent = Application.getInstance().getDaoSession(eventId)
                .getInfoEventDao().queryBuilder().unique();
        TimeZone timeZone = infoEvent != null ? infoEvent.getTimezone() == null ?
                TimeZone.getDefault() : TimeZone.getTimeZone(infoEvent.getTimezone()) : null;
        return countEntitiesOnDayIn(time, timeZone);
    }

    /**
     * Counts distinct entities of every module whose start or end date falls on the same calendar
     * day as time, shifted by the zone's raw offset. An entity that starts before and ends after
     * that day is not counted for it. Returns null only when the query yields no row.
     */
    public Integer countEntitiesOnDayIn(long time, TimeZone timeZone) {
        if (timeZone == null) {
            timeZone = TimeZone.getDefault();
        }
        StringBuilder sqlBuilder = new StringBuilder();
        // Whole hours only: getRawOffset in milliseconds is integer-divided by 3600000, so 3600000
        // gives '1 hours' and 19800000 gives '5 hours'. The raw offset excludes daylight saving.
        String offset = "'" + timeZone.getRawOffset() / 3600000 + " hours'";
        // SQLite's Date() turns seconds since the epoch into a date after applying the hour
        // modifier; START_DATE and END_DATE are divided by 1000 because they are stored in
        // milliseconds.
        sqlBuilder
                .append("SELECT COUNT(DISTINCT(")
                .append('T')
                .append('.')
                .append(LnsEntityDao.Properties.Id.columnName)
                .append(")) FROM ")
                .append("LNS_ENTITY")
                .append(' ')
                .append('T')
                .append(" ");
        sqlBuilder
                .append(" WHERE ").append('T').append('.').append(LnsEntityDao.Properties.StartDate.columnName).append(" IS NOT NULL ")
                .append(" AND ").append('T').append('.').append(LnsEntityDao.Properties.EndDate.columnName).append(" IS NOT NULL ").append(" AND (")
                .append("Date(").append('T').append('.').append(LnsEntityDao.Properties.StartDate.columnName).append("/1000, 'unixepoch', ")
                .append(offset)
                .append(")")
                .append("=")
                .append("Date(?, 'unixepoch'")
                .append(',')
                .append(offset)
                .append(")")

                .append(" OR ")
                .append("Date(").append('T').append('.').append(LnsEntityDao.Properties.EndDate.columnName).append("/1000, 'unixepoch', ")
                .append(offset)
                .append(")=")
                .append("Date(?, 'unixepoch'")
                .append(',')
                .append(offset)
                .append(")")
                .append(')');

        Cursor cursor = null;
        try {
            // the day is bound once for the start date and once for the end date
            String[] selectionArgs = new String[2];
            // The bound value is in seconds to match the /1000 applied to the columns; e.g.
            // 1700000000000 ms becomes "1700000000".
            selectionArgs[0] = String.valueOf(time / 1000);
            selectionArgs[1] = selectionArgs[0];
            cursor = Application.getInstance().getDaoSession(eventId)
                    .getDatabase()
                    .rawQuery(sqlBuilder.toString(), selectionArgs);

            // COUNT always produces one row, so the null branch only applies if no cursor or row
            // is returned.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            } else {
                return null;
            }
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
    }

    /**
     * Produces "SELECT <column> FROM <table> " with a trailing space so a WHERE clause or closing
     * parenthesis can be appended directly.
     */
    private static String buildSelectSql(String selectedColumn, String table) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ").append(selectedColumn)
                .append(" FROM ").append(table).append(" ");
        return sb.toString();
    }

    /**
     * Returns an open cursor over the module's entities that carry notes, using the filter and
     * order of noteJoinSql; the caller must close it.
     */
    public Cursor queryEntityCursor(String moduleId) {
        StringBuilder sqlBuilder = new StringBuilder();
        // The id is aliased to _id because Android's CursorAdapter requires a column of that name.
        sqlBuilder
                .append("SELECT DISTINCT(T.ID) as _id, T.NAME, T.DESCRIPTION, T.DESCRIPTION2, T.ICON, T.START_DATE, T.END_DATE, T.HIGHLIGHTED, T.HEADER_IMAGE, T.LIKE_COUNT, T.CHECK_IN_COUNT, T.ID_MODULE, T.NAME2 ");
        sqlBuilder
                .append(" FROM ")
                .append("LNS_ENTITY")
                .append(' ')
                .append('T')
                .append(" ")
                .append(noteJoinSql.toString());
        // moduleId binds the single ? in noteJoinSql; this parameter, not the field, picks the
        // module.
        return Application.getInstance().getCurrentDaoSession()
                .getDatabase().rawQuery(sqlBuilder.toString(),
                        new String[]{moduleId});
    }

    /**
     * Counts entities of this module whose MV_LNS row is marked favourite. Returns 0 when there
     * are none, since the query then yields no row.
     */
    public int countFavorites() {
        int count = 0;
        // MessageFormat places argument 1 ('T') before argument 0 (the id column), producing
        // COUNT(T.<id column>).
        String columnEntitiesCount = MessageFormat.format("COUNT({1}.{0})",
                LnsEntityDao.Properties.Id.columnName, 'T');
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder
                .append("SELECT ")
                .append(columnEntitiesCount)
                .append(" FROM ")
                .append("LNS_ENTITY")
                .append(' ')
                .append('T')
                .append(" ");
        sqlBuilder
                .append(" INNER JOIN ").append("MV_LNS")
                .append(' ')
                .append("mv")
                .append(" ")
                .append(" ON ")
                .append('T')
                .append('.')
                .append(LnsEntityDao.Properties.Id.columnName).append('=').append("mv")
                .append('.').append(MvLnsDao.Properties.EntId.columnName);
        sqlBuilder
                .append(" WHERE ")
                .append("mv")
                .append('.')
                .append(MvLnsDao.Properties.Favorite.columnName)
                .append("=1")
                .append(" AND ")
                .append('T')
                .append('.')
                .append(LnsEntityDao.Properties.IdModule.columnName)
                .append("=?");
        // Grouping by the module column, which the WHERE clause fixes to one value, yields at most
        // one row.
        sqlBuilder
                .append(" GROUP BY ")
                .append('T')
                .append('.')
                .append(LnsEntityDao.Properties.IdModule.columnName);
        sqlBuilder.append(';');
        Cursor cursor = null;
        try {
            cursor = Application.getInstance().getCurrentDaoSession()
                    .getDatabase()
                    .rawQuery(sqlBuilder.toString(),
                            new String[]{moduleId});
            if (cursor == null) {
                // Ignore.
            } else if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        return count;
    }

    /**
     * Composes every list filter through LnsListQueryBuilder and runs the raw SQL form, so the
     * result is a cursor the caller must close; the entity-list methods below use the DAO-query
     * form instead.
     */
    public Cursor queryFilteredCursor(String moduleId, String searchText, String categoryId,
                                      boolean onlyMyVisit, boolean onlyHighlight,
                                      boolean searchFields, LnsSort sort, Date date, TimeZone timeZone,
                                      boolean whatsNow, boolean highlightOnTop,
                                      boolean visitEnabled, String fieldDescriptionId, String fieldValue) {

        // The same time zone feeds both the day filter and the "now" filter. The caller must close
        // the returned cursor.
        LnsListQuery lnsListQuery = new LnsListQueryBuilder(moduleId)
                .withSearchText(searchText)
                .withCategory(categoryId)
                .onlyMyVisit(onlyMyVisit)
                .onlyHighlighted(onlyHighlight)
                .searchingFields(searchFields)
                .sortBy(sort)
                .onDate(date, timeZone)
                .whatsOnNow(whatsNow, timeZone)
                .highlightedOnTop(highlightOnTop)
                .withVisitFlags(visitEnabled)
                .withFilter(fieldDescriptionId, fieldValue)
                .buildRawQuery();

        return Application.getInstance().getCurrentDaoSession().getDatabase()
                .rawQuery(lnsListQuery.getSql(), lnsListQuery.getArgs());
    }

    /**
     * Loads the entities with the given ids in the given sort order; the builder gets no module
     * id, so the ids alone select the rows.
     */
    public List<LnsEntity> findEntitiesBy(String[] ids, LnsSort lnsSort) {
        final LnsListQuery query = new LnsListQueryBuilder(null).withIds(ids).sortBy(lnsSort).buildDaoQuery();
        return Application.getInstance().getDaoSession(eventId).getLnsEntityDao().queryLazy(query.getSql(), query.getArgs());
    }

    /**
     * Same search as searchEntitiesSorted with no explicit sort.
     */
    public List<LnsEntity> searchEntities(String moduleId, String searchText,
                                          String categoryId, boolean onlyMyVisit, boolean onlyHighlight,
                                          boolean searchFields) {
        return searchEntitiesSorted(moduleId, searchText, categoryId, onlyMyVisit, onlyHighlight, searchFields, null);
    }

    /**
     * Builds the search with the same builder as queryFilteredCursor but without date, now,
     * highlight-on-top, visit or field filters, and returns entities from the current session.
     */
    public List<LnsEntity> searchEntitiesSorted(String moduleId, String searchText,
                                          String categoryId, boolean onlyMyVisit, boolean onlyHighlight,
                                          boolean searchFields, LnsSort sort) {
        final LnsListQuery lnsListQuery = new LnsListQueryBuilder(moduleId)
                .withSearchText(searchText)
                .withCategory(categoryId)
                .onlyMyVisit(onlyMyVisit)
                .onlyHighlighted(onlyHighlight)
                .searchingFields(searchFields)
                .sortBy(sort)
                .buildDaoQuery();

        return Application.getInstance().getCurrentDaoSession().getLnsEntityDao().queryLazy(lnsListQuery.getSql(),
                lnsListQuery.getArgs());
    }

    /**
     * Counts in the application's current session.
     */
    public int countCategoryEntries(LnsCategory category) {
        return countForCategory(Application.getInstance().getCurrentDaoSession(), category);
    }

    /**
     * Computes a category's entry count according to its type. "date" counts entities with both
     * dates across all modules, "day" counts those starting or ending on the target day,
     * "highlight" and "all" count this module's highlighted or all entities, and "field" counts
     * rows of the field-filter query. Any other type counts distinct entities linked to a category
     * whose id starts with this category's id.
     */
    public int countForCategory(DaoSession daoSession, LnsCategory category) {
        int count = 0;
        if ("date".equals(category.getType())) {
            count = (int) daoSession
                    .getLnsEntityDao().queryBuilder()
                    .where(LnsEntityDao.Properties.StartDate.isNotNull(),
                            LnsEntityDao.Properties.EndDate.isNotNull())
                    .count();
        } else if ("day".equals(category.getType())) {
            // Goes through countEntitiesOnDay, which uses the session of the stored event id
            // rather than the daoSession passed in; a non-numeric target makes parseLong throw.
            count = countEntitiesOnDay(Long.parseLong(category.getTarget()));
        } else if ("highlight".equals(category.getType())) {
            count = (int) daoSession
                    .getLnsEntityDao().queryBuilder()
                    .where(LnsEntityDao.Properties.IdModule.eq(moduleId),
                            LnsEntityDao.Properties.Highlighted.eq(true))
                    .count();
        } else if ("all".equals(category.getType())) {
            count = (int) daoSession
                    .getLnsEntityDao().queryBuilder()
                    .where(LnsEntityDao.Properties.IdModule.eq(moduleId))
                    .count();
        } else if ("field".equals(category.getType())) {
            // A null value with the field description id builds the filter for that description;
            // the builder gets no module id.
            final LnsListQuery lnsListQuery = new LnsListQueryBuilder(null)
                    .withFilter(category.getIdFieldDescription(), null).buildDaoQuery();

            final Cursor cursor = daoSession.getLnsEntityDao().queryCursor(lnsListQuery.getSql(), lnsListQuery.getArgs());
            count = cursor.getCount();
            CursorUtils.closeQuietly(cursor);
        } else {
            ALnsEntityCategoryDao dao = daoSession.getALnsEntityCategoryDao();
            final StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder
                    .append("SELECT COUNT(DISTINCT(")
                    .append(ALnsEntityCategoryDao.Properties.IdEntity.columnName)
                    .append("))")
                    .append(" FROM ")
                    .append("ALNS_ENTITY_CATEGORY")
                    .append(" ");
            sqlBuilder
                    .append("WHERE ")
                    .append(ALnsEntityCategoryDao.Properties.IdCategory.columnName)
                    .append(" LIKE ? ");
            sqlBuilder.append(';');
            Cursor cursor = null;
            try {
                // Prefix match: for id "12" the pattern "12%" counts entities linked to "12",
                // "120" or "12a" alike.
                String categoryIdPattern = category.getId() + "%";
                cursor = dao.getDatabase()
                        .rawQuery(sqlBuilder.toString(),
                                new String[]{categoryIdPattern});
                if (cursor != null && cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            } finally {
                CursorUtils.closeQuietly(cursor);
            }
        }
        return count;
    }

    /**
     * Reads from the current session by primary key.
     */
    public LnsEntity loadEntity(String id) {
        return Application.getInstance().getCurrentDaoSession().getLnsEntityDao().load(id);
    }

    /**
     * Lists the fields of one entity that have something to show, in display order. Inner joins to
     * field description and section drop fields lacking either; a field counts as shown when it
     * has a boolean, date, double or integer value, a non-empty string, string-array or dup value,
     * or an attached file object with a type.
     */
    public List<LnsField> findVisibleFields(String idEntity, LnsModule lnsModule) {
        List<Object> parameters = new ArrayList<>();
        String table = "T";
        StringBuilder sqlBuilder = new StringBuilder();
        // DISTINCT applies to the whole selected row, and every selected column comes from T, so a
        // field joined to several file objects still appears once.
        sqlBuilder
                .append("SELECT DISTINCT(T._id), T.ID_ENTITY, T.ID_FIELD_DESCRIPTION, T.DATE_VALUE, T.STRING_VALUE, T.STRING_ARRAY_VALUE, T.INT_VALUE, T.DOUBLE_VALUE, T.BOOLEAN_VALUE, T.DUP_VALUE ");
        sqlBuilder
                .append(" FROM ")
                .append("LNS_FIELD")
                .append(' ')
                .append('T')
                .append(" ");
        // The joins to LNS_ENTITY le and MV_LNS mv add no selected columns; le matches a field
        // whose string value holds another entity's id.
        sqlBuilder
                .append(" INNER JOIN ").append("LNS_ENTITY").append(' ').append("e").append(" ")
                .append(" ON ").append(table)
                .append('.').append(LnsFieldDao.Properties.IdEntity.columnName).append('=').append("e").append('.')
                .append(LnsEntityDao.Properties.Id.columnName).append(" ")

                .append(" INNER JOIN ").append("LNS_FIELD_DESCRIPTION").append(' ').append("fd").append(" ")
                .append(" ON ").append("fd").append('.')
                .append(LnsFieldDescriptionDao.Properties.Id.columnName).append('=').append(table).append('.')
                .append(LnsFieldDao.Properties.IdFieldDescription.columnName).append(" ")

                .append(" INNER JOIN ").append("LNS_SECTION").append(' ').append("s").append(" ")
                .append(" ON ").append("s").append('.')
                .append(LnsSectionDao.Properties.Id.columnName).append('=').append("fd").append('.')
                .append(LnsFieldDescriptionDao.Properties.IdSection.columnName).append(" ")

                .append(" LEFT OUTER JOIN ").append("FILE_OBJECT").append(' ').append("fo").append(" ")
                .append(" ON ").append("fo").append('.').append(FileObjectDao.Properties.FieldId.columnName)
                .append('=').append(table).append('.')
                .append(LnsFieldDao.Properties.Id.columnName).append(" ")

                .append(" LEFT OUTER JOIN ").append("LNS_ENTITY").append(' ').append("le").append(" ")
                .append(" ON ").append(table)
                .append('.').append(LnsFieldDao.Properties.StringValue.columnName).append('=').append("le").append('.')
                .append(LnsEntityDao.Properties.Id.columnName).append(" ")

                .append(" LEFT OUTER JOIN ").append("MV_LNS").append(' ').append("mv").append(" ")
                .append(" ON ").append("le")
                .append('.').append(LnsEntityDao.Properties.Id.columnName).append('=').append("mv").append('.')
                .append(MvLnsDao.Properties.EntId.columnName).append(" ")
        ;
        sqlBuilder
                .append(" WHERE ").append(table).append('.')
                .append(LnsFieldDao.Properties.IdEntity.columnName).append(" = ? ").append(" AND (")
                .append(" ").append(table).append('.')
                .append(LnsFieldDao.Properties.BooleanValue.columnName).append(" IS NOT NULL ").append(" OR ")
                .append(table).append('.').append(LnsFieldDao.Properties.DateValue.columnName)
                .append(" IS NOT NULL ").append(" OR ").append(table).append('.')
                .append(LnsFieldDao.Properties.DoubleValue.columnName).append(" IS NOT NULL ").append(" OR ")
                .append(table).append('.').append(LnsFieldDao.Properties.IntValue.columnName)
                .append(" IS NOT NULL ").append(" OR (")
                .append(table).append('.').append(LnsFieldDao.Properties.StringArrayValue.columnName)
                .append(" IS NOT NULL AND ").append(table).append('.')
                .append(LnsFieldDao.Properties.StringArrayValue.columnName).append("!='')").append(" OR (")
                .append(table).append('.').append(LnsFieldDao.Properties.DupValue.columnName)
                .append(" IS NOT NULL AND ").append(table).append('.')
                .append(LnsFieldDao.Properties.DupValue.columnName).append("!='')").append(" OR (")
                .append(table).append('.').append(LnsFieldDao.Properties.StringValue.columnName)
                .append(" IS NOT NULL AND ").append(table).append('.')
                .append(LnsFieldDao.Properties.StringValue.columnName).append("!='')").append(" OR ")
                .append("fo").append('.').append(FileObjectDao.Properties.Type.columnName)
                .append(" IS NOT NULL ").append(')');
        // Sections are ordered first by priority, then fields within a section, then by field id
        // for a stable order.
        sqlBuilder
                .append(" ORDER BY s.")
                .append(LnsSectionDao.Properties.Prio.columnName).append(", fd")
                .append('.').append(LnsFieldDescriptionDao.Properties.Prio.columnName).append(", T.")
                .append(LnsFieldDao.Properties.Id.columnName);
        sqlBuilder.append(';');
        parameters.add(idEntity);


        // listLazy from greenDAO loads each entity only when it is accessed.
        return Query.internalCreate(Application.getInstance().getDaoSession(eventId)
                        .getLnsFieldDao(), sqlBuilder.toString(), parameters.toArray())
                .listLazy();
    }

    /**
     * Hands the visible fields to LnsFieldDetailsBuilder, which fills displayFields; the output
     * list is presized to the number of visible fields.
     */
    public List<LnsField> getDisplayFields(String idEntity, LnsModule lnsModule) {
        List<LnsField> fields = findVisibleFields(idEntity, lnsModule);
        List<LnsField> displayFields = new ArrayList<LnsField>(fields.size());
        LnsFieldDetailsBuilder builder = new LnsFieldDetailsBuilder(this);
        builder.fillDisplayFields(fields, displayFields);
        return displayFields;
    }

    /**
     * Lists modules that have at least one entity whose MV_LNS row is referenced by any note table
     * or has Note5 set. DISTINCT collapses the many entity and note rows of one module to a single
     * module.
     */
    public List<LnsModule> getModulesWithNotes() {
        final StringBuilder sqlBuilder = new StringBuilder();
        String table = "T";
        String tableAnn = buildSelectSql(MvLnsAnnotationNoteDao.Properties.VisitId.columnName,
                "MV_LNS_ANNOTATION_NOTE");
        String tableAudio = buildSelectSql(MvLnsAudioNoteDao.Properties.VisitId.columnName,
                "MV_LNS_AUDIO_NOTE");
        String tablePhoto = buildSelectSql(MvLnsPhotoNoteDao.Properties.VisitId.columnName,
                "MV_LNS_PHOTO_NOTE");
        String tableVideo = buildSelectSql(MvLnsVideoNoteDao.Properties.VisitId.columnName,
                "MV_LNS_VIDEO_NOTE");
        String tableWritten = buildSelectSql(MvLnsWrittenNoteDao.Properties.VisitId.columnName,
                "MV_LNS_WRITTEN_NOTE");
        sqlBuilder
                .append("SELECT DISTINCT(T.ID), T.NAME, T.TYPE, T.ID_SETTINGS, T.ID_STRUCTURE, T.IS_ENABLED, T.IS_SUB_MODULE ");
        sqlBuilder
                .append(" FROM ")
                .append("LNS_MODULE")
                .append(" ")
                .append(table)
                .append(" ");
        sqlBuilder
                .append(" INNER JOIN ").append("LNS_ENTITY").append(' ').append("le")
                .append(" ON ").append(table).append('.')
                .append(LnsModuleDao.Properties.Id.columnName).append('=')
                .append("le").append('.').append(LnsEntityDao.Properties.IdModule.columnName)

                .append(" INNER JOIN ").append("MV_LNS").append(' ').append("mv")
                .append(" ON ").append("mv").append('.')
                .append(MvLnsDao.Properties.EntId.columnName).append('=')
                .append("le").append('.').append(LnsEntityDao.Properties.Id.columnName);
        // These subqueries carry no IS_DELETED condition, unlike noteJoinSql, so notes flagged
        // deleted still count here.
        sqlBuilder
                .append(" WHERE (")
                .append("mv").append('.').append(MvLnsDao.Properties.Id.columnName)
                .append(" IN (").append(tableAnn).append(") ")
                .append(" OR ")
                .append("mv").append('.').append(MvLnsDao.Properties.Id.columnName)
                .append(" IN (").append(tableAudio).append(") ")
                .append(" OR ")
                .append("mv").append('.').append(MvLnsDao.Properties.Id.columnName)
                .append(" IN (").append(tablePhoto).append(") ")
                .append(" OR ")
                .append("mv").append('.').append(MvLnsDao.Properties.Id.columnName)
                .append(" IN (").append(tableVideo).append(") ")
                .append(" OR ")
                .append("mv").append('.').append(MvLnsDao.Properties.Id.columnName)
                .append(" IN (").append(tableWritten).append(") ")
                .append(" OR ")
                .append("mv").append('.').append(MvLnsDao.Properties.Note5.columnName)
                .append(" IS NOT NULL ")
                .append(")");

        sqlBuilder.append(';');
        return Query.internalCreate(Application.getInstance().getCurrentDaoSession().getLnsModuleDao(),
                sqlBuilder.toString(), new Object[0]).listLazy();
    }

    /**
     * Finds enabled, non-sub-modules that own an entity matching every search term. Each term must
     * match within one joined row, so all terms must hit the same entity, and field matches must
     * hit the same searchable field; "heart valve" matches an entity named "Heart" with a
     * searchable field "valve", but not one where the two words sit in two different fields.
     */
    public List<LnsModule> searchModules(String searchTerm) {
        searchTerm = searchTerm != null ? searchTerm : "";
        // A null term becomes "". Only one pass collapses double spaces, so "a   b" becomes "a  b"
        // and splits into "a", "", "b"; an empty term yields the pattern "%%", which matches any
        // non-null value. Input made only of spaces splits into an empty array.
        String[] terms = searchTerm.replaceAll("  ", " ").split(" ");

        List<Object> parameters = new ArrayList<Object>();
        String table = "T";
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder
                .append("SELECT DISTINCT(T.ID), T.NAME, T.TYPE, T.ID_SETTINGS, T.ID_STRUCTURE, T.IS_ENABLED, T.IS_SUB_MODULE ")
                .append(" FROM ")
                .append("LNS_MODULE").append(" ").append(table).append(" ")
                .append(" INNER JOIN ")
                .append("LNS_ENTITY").append(' ').append("le")
                .append(" ON ").append(table).append('.')
                .append(LnsModuleDao.Properties.Id.columnName).append('=')
                .append("le").append('.').append(LnsEntityDao.Properties.IdModule.columnName)

                .append(" LEFT OUTER JOIN ")
                .append("LNS_FIELD").append(' ').append("lf")
                .append(" ON ").append("le").append('.')
                .append(LnsEntityDao.Properties.Id.columnName).append('=')
                .append("lf").append('.').append(LnsFieldDao.Properties.IdEntity.columnName)

                .append(" LEFT OUTER JOIN ")
                .append("LNS_FIELD_DESCRIPTION").append(' ').append("lfd")
                .append(" ON ").append("lf").append('.')
                .append(LnsFieldDao.Properties.IdFieldDescription.columnName).append('=')
                .append("lfd").append('.').append(LnsFieldDescriptionDao.Properties.Id.columnName)

        ;
        // With an empty array no WHERE clause is written, and every module that has an entity is
        // returned, including disabled and sub-modules.
        if (!CollectionUtils.isEmpty(terms)) {
            sqlBuilder
                    .append(" WHERE ");
            for (String term : terms) {
                // Six LIKE placeholders per term: entity name, name2, description, description2,
                // and a searchable field's string or string-array value. The left joins leave lf
                // and lfd null for entities without fields, so name and description matches still
                // work.
                sqlBuilder
                        .append("(")
                        .append("(")
                        .append("le").append('.')
                        .append(LnsEntityDao.Properties.Name.columnName)
                        .append(" LIKE ? ")
                        .append(" OR ")
                        .append("le").append('.')
                        .append(LnsEntityDao.Properties.Name2.columnName)
                        .append(" LIKE ? ")
                        .append(" OR ")
                        .append("le").append('.')
                        .append(LnsEntityDao.Properties.Description.columnName)
                        .append(" LIKE ? ")
                        .append(" OR ")
                        .append("le").append('.')
                        .append(LnsEntityDao.Properties.Description2.columnName)
                        .append(" LIKE ? ")

                        .append(" OR ")
                        .append("(")
                        .append("lfd").append('.')
                        .append(LnsFieldDescriptionDao.Properties.Searchable.columnName)
                        .append(" = 1")
                        .append(" AND ")
                        .append("(")
                        .append("lf").append('.')
                        .append(LnsFieldDao.Properties.StringValue.columnName)
                        .append(" LIKE ? ")
                        .append(" OR ")
                        .append("lf").append('.')
                        .append(LnsFieldDao.Properties.StringArrayValue.columnName)
                        .append(" LIKE ? ")
                        .append(")")
                        .append(")")
                        .append(")")
                ;
                // The enabled and not-sub-module conditions are repeated inside each term group; a
                // NULL IS_SUB_MODULE counts as not a sub-module.
                sqlBuilder
                        .append(" AND ")
                        .append("(")
                        .append(table).append('.').append(LnsModuleDao.Properties.IsSubModule.columnName)
                        .append(" IS NULL")
                        .append(" OR ")
                        .append(table).append('.').append(LnsModuleDao.Properties.IsSubModule.columnName)
                        .append("=0")
                        .append(")")
                        .append(" AND ")
                        .append("(")
                        .append(table).append('.').append(LnsModuleDao.Properties.IsEnabled.columnName)
                        .append("=1")
                        .append(")")
                        .append(")");
                // Six parameters added in the same order as the six placeholders above; all use
                // the same %term% pattern.
                parameters.add("%" + term + "%");
                parameters.add("%" + term + "%");
                parameters.add("%" + term + "%");
                parameters.add("%" + term + "%");
                parameters.add("%" + term + "%");
                parameters.add("%" + term + "%");
                // Every term group is followed by " AND ", so the last one must be removed after
                // the loop.
                sqlBuilder.append(" AND ");
            }
            // Deletes the final "AND " (four characters), leaving the space before it, so the
            // statement ends " ;".
            sqlBuilder = sqlBuilder.delete(sqlBuilder.length() - 4, sqlBuilder.length());
        }

        sqlBuilder.append(';');
        return Query.internalCreate(Application.getInstance().getCurrentDaoSession()
                .getLnsModuleDao(), sqlBuilder.toString(), parameters.toArray()).listLazy();
    }

    /**
     * Returns the sections that contain at least one field of the given entity, ordered by
     * priority, from the current session; null for a null or empty entity id. DISTINCT collapses a
     * section with several fields to one row.
     */
    public static List<LnsSection> getSections(String idEntity) {
        List<LnsSection> sections;
        if (TextUtils.isEmpty(idEntity)) {
            sections = null;
        } else {
            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder
                    .append("SELECT DISTINCT(T._id), T.ID_STRUCTURE, T.PRIO, T.COLUMNS, T.NAME ");
            sqlBuilder
                    .append(" FROM ")
                    .append("LNS_SECTION")
                    .append(' ')
                    .append('T')
                    .append(" ");
            sqlBuilder
                    .append(" INNER JOIN ")
                    .append("LNS_FIELD_DESCRIPTION")
                    .append(' ')
                    .append("lfd")
                    .append(" ")
                    .append(" ON ")
                    .append('T')
                    .append('.')
                    .append(LnsSectionDao.Properties.Id.columnName)
                    .append('=')
                    .append("lfd")
                    .append('.')
                    .append(LnsFieldDescriptionDao.Properties.IdSection.columnName);
            sqlBuilder
                    .append(" INNER JOIN ")
                    .append("LNS_FIELD")
                    .append(' ')
                    .append("lf")
                    .append(" ")
                    .append(" ON ")
                    .append("lfd")
                    .append('.')
                    .append(LnsFieldDescriptionDao.Properties.Id.columnName)
                    .append('=')
                    .append("lf")
                    .append('.')
                    .append(LnsFieldDao.Properties.IdFieldDescription.columnName);
            sqlBuilder
                    .append(" WHERE ")
                    .append("lf")
                    .append('.')
                    .append(LnsFieldDao.Properties.IdEntity.columnName)
                    .append(" = ?");
            sqlBuilder
                    .append(" ORDER BY ")
                    .append('T')
                    .append('.')
                    .append(LnsSectionDao.Properties.Prio.columnName);
            sqlBuilder.append(';');
            String[] selectionArgs = new String[1];
            selectionArgs[0] = idEntity;
            sections = Query.internalCreate(Application.getInstance().getCurrentDaoSession()
                            .getLnsSectionDao(), sqlBuilder.toString(),
                            selectionArgs)
                    .list();
        }
        return sections;
    }

    /**
     * Returns entities whose visitor data changed relative to timestamp: any MV_LNS timestamp
     * (checked, favourite, Note5) or the timestamp of any attached note of the five kinds.
     * SqlFilters.buildTimestampFilter appends its bind values to parameters as each condition is
     * built, so the conditions must be appended in the same order the values are added.
     */
    public static List<LnsEntity> getChangedEntities(long eventId, long timestamp) {
        List<Object> parameters = new ArrayList<Object>();
        StringBuilder sqlBuilder = new StringBuilder();
        String table = "T";
        sqlBuilder
                .append("SELECT DISTINCT(T.ID), T.NAME, T.DESCRIPTION, T.DESCRIPTION2, T.ICON, T.START_DATE, T.END_DATE, T.HIGHLIGHTED, T.HEADER_IMAGE, T.LIKE_COUNT, T.CHECK_IN_COUNT, T.ID_MODULE, T.NAME2 ");
        sqlBuilder
                .append(" FROM ")
                .append("LNS_ENTITY")
                .append(' ')
                .append(table)
                .append(" ");
        // Left joins keep entities that have no notes of some kind; their note timestamps are then
        // null.
        sqlBuilder
                .append(" INNER JOIN ").append("MV_LNS").append(' ').append("mv").append(" ")
                .append(" ON ").append("mv").append('.').append(MvLnsDao.Properties.EntId.columnName)
                .append('=').append(table).append('.').append(LnsEntityDao.Properties.Id.columnName).append(" ")

                .append(" LEFT OUTER JOIN ").append("MV_LNS_ANNOTATION_NOTE").append(' ').append("na")
                .append(" ").append(" ON ").append("na").append('.')
                .append(MvLnsAnnotationNoteDao.Properties.VisitId.columnName).append('=').append("mv").append('.')
                .append(MvLnsDao.Properties.Id.columnName).append(" ")

                .append(" LEFT OUTER JOIN ").append("MV_LNS_AUDIO_NOTE").append(' ').append("nau").append(" ")
                .append(" ").append(" ON ").append("nau").append('.').append(MvLnsAudioNoteDao.Properties.VisitId.columnName)
                .append('=').append("mv").append('.').append(MvLnsDao.Properties.Id.columnName).append(" ")

                .append(" LEFT OUTER JOIN ").append("MV_LNS_VIDEO_NOTE").append(' ').append("nv").append(" ")
                .append(" ").append(" ON ").append("nv").append('.').append(MvLnsVideoNoteDao.Properties.VisitId.columnName)
                .append('=').append("mv").append('.').append(MvLnsDao.Properties.Id.columnName).append(" ")

                .append(" LEFT OUTER JOIN ").append("MV_LNS_PHOTO_NOTE").append(' ').append("np").append(" ")
                .append(" ").append(" ON ").append("np").append('.').append(MvLnsPhotoNoteDao.Properties.VisitId.columnName)
                .append('=').append("mv").append('.').append(MvLnsDao.Properties.Id.columnName).append(" ")

                .append(" LEFT OUTER JOIN ").append("MV_LNS_WRITTEN_NOTE").append(' ').append("nw").append(" ")
                .append(" ").append(" ON ").append("nw").append('.').append(MvLnsWrittenNoteDao.Properties.VisitId.columnName)
                .append('=').append("mv").append('.').append(MvLnsDao.Properties.Id.columnName).append(" ")
        ;
        sqlBuilder
                .append(" WHERE ")
                .append(SqlFilters.buildTimestampFilter("mv." + MvLnsDao.Properties.TimestampChecked.columnName,
                        parameters, timestamp))

                .append(" OR ")
                .append(SqlFilters.buildTimestampFilter("mv." + MvLnsDao.Properties.TimestampFavorite.columnName,
                        parameters, timestamp))

                .append(" OR ")
                .append(SqlFilters.buildTimestampFilter("mv." + MvLnsDao.Properties.TimestampNote5.columnName,
                        parameters, timestamp))

                .append(" OR ")
                .append(SqlFilters.buildTimestampFilter("na." + MvLnsAnnotationNoteDao.Properties.Timestamp.columnName,
                        parameters, timestamp))

                .append(" OR ")
                .append(SqlFilters.buildTimestampFilter("nau." + MvLnsAudioNoteDao.Properties.Timestamp.columnName,
                        parameters, timestamp))

                .append(" OR ")
                .append(SqlFilters.buildTimestampFilter("nv." + MvLnsVideoNoteDao.Properties.Timestamp.columnName,
                        parameters, timestamp))

                .append(" OR ")
                .append(SqlFilters.buildTimestampFilter("np." + MvLnsPhotoNoteDao.Properties.Timestamp.columnName,
                        parameters, timestamp))

                .append(" OR ")
                .append(SqlFilters.buildTimestampFilter("nw." + MvLnsWrittenNoteDao.Properties.Timestamp.columnName,
                        parameters, timestamp))
        ;
        // Grouping by entity id collapses the rows multiplied by the note joins to one row per
        // entity.
        sqlBuilder
                .append(" GROUP BY ")
                .append(table)
                .append('.')
                .append(LnsEntityDao.Properties.Id.columnName)
        ;
        sqlBuilder.append(';');
        return Query.internalCreate(Application.getInstance().getDaoSession(eventId)
                        .getLnsEntityDao(), sqlBuilder.toString(),
                        parameters.toArray())
                .listLazy();
    }

    /**
     * Lists the actions of a structure for one placement value, ordered by priority, with untyped
     * actions removed.
     */
    public List<LnsAction> getActions(String idStructure, int placement) {
        List<LnsAction> actions = Application.getInstance().getCurrentDaoSession()
                .getLnsActionDao().queryBuilder()
                .where(LnsActionDao.Properties.IdStructure.eq(idStructure),
                        LnsActionDao.Properties.Where.eq(placement))
                .orderAsc(LnsActionDao.Properties.Prio).list();
        removeHiddenActions(actions);
        return actions;
    }

    /**
     * Removes entries with a null or empty type through the iterator; the list from greenDAO is
     * modified in place.
     */
    private void removeHiddenActions(List<LnsAction> actions) {
        for (Iterator<LnsAction> iterator = actions.iterator(); iterator.hasNext(); ) {
            LnsAction action = iterator.next();
            if (isActionUntyped(action)) {
                iterator.remove();
            }
        }
    }

    private boolean isActionUntyped(LnsAction lnsAction) {
        return TextUtils.isEmpty(lnsAction.getType());
    }

    /**
     * Returns the first action of type "note" for the structure, or null when there is none; with
     * several, the database's first row wins, as there is no ORDER BY.
     */
    public LnsAction findNoteAction(String idStructure) {
        List<LnsAction> actions = Application.getInstance().getCurrentDaoSession()
                .getLnsActionDao().queryBuilder()
                .where(LnsActionDao.Properties.IdStructure.eq(idStructure),
                        LnsActionDao.Properties.Type.eq("note")).list();
        return actions == null || actions.isEmpty() ? null : actions.get(0);
    }

    /**
     * True when the structure's note action exists and its JSON parameters contain the text
     * "stabilo" anywhere; no JSON parsing is done.
     */
    public boolean hasStabiloAction(String idStructure) {
        LnsAction noteAction = findNoteAction(idStructure);
        return noteAction != null && (noteAction.getJsonParams() != null && noteAction.getJsonParams().contains("stabilo"));
    }

    /**
     * Recomputes and saves the count of every category of this module in the given session,
     * calling update() on each so later listCategories calls see the stored counts. "day"
     * categories are counted through the session of the stored event id, whatever session is
     * passed in.
     */
    public void updateAllCounts(DaoSession daoSession) {
        List<LnsCategory> categories = daoSession.getLnsCategoryDao()
                .queryBuilder()
                .where(LnsCategoryDao.Properties.IdModule.eq(moduleId))
                .listLazy();
        for (LnsCategory category : categories) {
            int count = countForCategory(daoSession, category);
            category.setCount(count);
            category.update();
        }
    }

    /**
     * Lists the entity's comments newest first.
     */
    public List<Comment> getComments(String idEntity) {
        return Application.getInstance().getCurrentDaoSession().getCommentDao().queryBuilder()
                .where(CommentDao.Properties.IdLnsEntity.eq(idEntity))
                .orderDesc(CommentDao.Properties.Date).listLazy();
    }

    /**
     * Returns the annotation notes of one entity, found through MV_LNS rows whose entity id
     * matches, with the condition from SqlFilters.buildDeletedFilter on IS_DELETED; the static
     * form takes the event id explicitly.
     */
    public static List<MvLnsAnnotationNote> getAnnotationNotes(long eventId, String idEntity) {

        List<Object> parameters = new ArrayList<Object>();
        final String table = "T";
        final StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder
                .append("SELECT DISTINCT(T.ID), T.VISIT_ID, T.FIELD_ID, T.NOTE, T.TEXT, T.OFFSET_START, T.LENGTH, T.STABILO, T.TIMESTAMP, T.IS_DELETED ");
        sqlBuilder
                .append(" FROM ")
                .append("MV_LNS_ANNOTATION_NOTE")
                .append(' ')
                .append('T')
                .append(" ");
        sqlBuilder
                .append(" INNER JOIN ").append("MV_LNS").append(' ').append("mv").append(" ")
                .append(" ON ").append(table).append('.')
                .append(MvLnsAnnotationNoteDao.Properties.VisitId.columnName).append('=').append("mv").append('.')
                .append(MvLnsDao.Properties.Id.columnName)
        ;
        // The entity id is reached only through MV_LNS, as note rows reference the MV_LNS id in
        // VISIT_ID rather than the entity.
        sqlBuilder
                .append(" WHERE ")
                .append("mv").append('.').append(MvLnsDao.Properties.EntId.columnName)
                .append("=?")
                .append(" AND ")
                .append(SqlFilters.buildDeletedFilter(table, MvLnsAnnotationNoteDao.Properties.IsDeleted.columnName));
        sqlBuilder.append(';');
        parameters.add(idEntity);
        return Query.internalCreate(Application.getInstance().getDaoSession(eventId).getMvLnsAnnotationNoteDao(),
                sqlBuilder.toString(), parameters.toArray()).list();
    }

    /**
     * Same join and deleted-flag condition as getAnnotationNotes, for photo notes.
     */
    public static List<MvLnsPhotoNote> getPhotoNotes(long eventId, String idEntity) {
        List<Object> parameters = new ArrayList<Object>();
        String table = "T";
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder
                .append("SELECT DISTINCT(T.ID), T.VISIT_ID, T.URI, T.TIMESTAMP, T.IS_DELETED, T.AZURE_BLOB ");
        sqlBuilder
                .append(" FROM ")
                .append("MV_LNS_PHOTO_NOTE")
                .append(' ')
                .append('T')
                .append(" ");
        sqlBuilder
                .append(" INNER JOIN ").append("MV_LNS").append(' ').append("mv").append(" ")
                .append(" ON ").append(table)
                .append('.').append(MvLnsPhotoNoteDao.Properties.VisitId.columnName).append('=').append("mv").append('.')
                .append(MvLnsDao.Properties.Id.columnName)
        ;
        sqlBuilder
                .append(" WHERE ")
                .append("mv").append('.').append(MvLnsDao.Properties.EntId.columnName)
                .append("=?")
                .append(" AND ")
                .append(SqlFilters.buildDeletedFilter(table, MvLnsPhotoNoteDao.Properties.IsDeleted.columnName));
        sqlBuilder.append(';');
        parameters.add(idEntity);
        return Query.internalCreate(Application.getInstance().getDaoSession(eventId).getMvLnsPhotoNoteDao(),
                sqlBuilder.toString(), parameters.toArray()).list();
    }

    /**
     * Same join and deleted-flag condition as getAnnotationNotes, for audio notes.
     */
    public static List<MvLnsAudioNote> getAudioNotes(long eventId, String idEntity) {
        List<Object> parameters = new ArrayList<Object>();
        String table = "T";
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder
                .append("SELECT DISTINCT(T.ID), T.VISIT_ID, T.URI, T.TIMESTAMP, T.IS_DELETED, T.AZURE_BLOB ");
        sqlBuilder
                .append(" FROM ")
                .append("MV_LNS_AUDIO_NOTE")
                .append(' ')
                .append('T')
                .append(" ");
        sqlBuilder
                .append(" INNER JOIN ").append("MV_LNS").append(' ').append("mv").append(" ")
                .append(" ON ").append(table)
                .append('.').append(MvLnsAudioNoteDao.Properties.VisitId.columnName).append('=').append("mv").append('.')
                .append(MvLnsDao.Properties.Id.columnName)
        ;
        sqlBuilder
                .append(" WHERE ")
                .append("mv").append('.').append(MvLnsDao.Properties.EntId.columnName)
                .append("=?")
                .append(" AND ")
                .append(SqlFilters.buildDeletedFilter(table, MvLnsAudioNoteDao.Properties.IsDeleted.columnName));
        sqlBuilder.append(';');
        parameters.add(idEntity);
        return Query.internalCreate(Application.getInstance().getDaoSession(eventId).getMvLnsAudioNoteDao(),
                sqlBuilder.toString(), parameters.toArray()).list();
    }

    /**
     * Same join and deleted-flag condition as getAnnotationNotes, for video notes, which also
     * select THUMB.
     */
    public static List<MvLnsVideoNote> getVideoNotes(long eventId, String idEntity) {
        List<Object> parameters = new ArrayList<Object>();
        String table = "T";
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder
                .append("SELECT DISTINCT(T.ID), T.VISIT_ID, T.URI, T.TIMESTAMP, T.IS_DELETED, T.AZURE_BLOB, T.THUMB ");
        sqlBuilder
                .append(" FROM ")
                .append("MV_LNS_VIDEO_NOTE")
                .append(' ')
                .append('T')
                .append(" ");
        sqlBuilder
                .append(" INNER JOIN ").append("MV_LNS").append(' ').append("mv").append(" ")
                .append(" ON ").append(table)
                .append('.').append(MvLnsVideoNoteDao.Properties.VisitId.columnName).append('=').append("mv").append('.')
                .append(MvLnsDao.Properties.Id.columnName)
        ;
        sqlBuilder
                .append(" WHERE ")
                .append("mv").append('.').append(MvLnsDao.Properties.EntId.columnName)
                .append("=?")
                .append(" AND ")
                .append(SqlFilters.buildDeletedFilter(table, MvLnsVideoNoteDao.Properties.IsDeleted.columnName));
        sqlBuilder.append(';');
        parameters.add(idEntity);
        return Query.internalCreate(Application.getInstance().getDaoSession(eventId).getMvLnsVideoNoteDao(),
                sqlBuilder.toString(), parameters.toArray()).list();
    }

    /**
     * Same join and deleted-flag condition as getAnnotationNotes, for written notes.
     */
    public static List<MvLnsWrittenNote> getWrittenNotes(long eventId, String idEntity) {
        List<Object> parameters = new ArrayList<Object>();
        String table = "T";
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder
                .append("SELECT DISTINCT(T.ID), T.VISIT_ID, T.WRITTEN_NOTE, T.TIMESTAMP, T.IS_DELETED ");
        sqlBuilder
                .append(" FROM ")
                .append("MV_LNS_WRITTEN_NOTE")
                .append(' ')
                .append('T')
                .append(" ");
        sqlBuilder
                .append(" INNER JOIN ").append("MV_LNS").append(' ').append("mv").append(" ")
                .append(" ON ").append(table)
                .append('.').append(MvLnsWrittenNoteDao.Properties.VisitId.columnName).append('=').append("mv").append('.')
                .append(MvLnsDao.Properties.Id.columnName)
        ;
        sqlBuilder
                .append(" WHERE ")
                .append("mv").append('.').append(MvLnsDao.Properties.EntId.columnName)
                .append("=?")
                .append(" AND ")
                .append(SqlFilters.buildDeletedFilter(table, MvLnsWrittenNoteDao.Properties.IsDeleted.columnName));
        sqlBuilder.append(';');
        parameters.add(idEntity);
        return Query.internalCreate(Application.getInstance().getDaoSession(eventId).getMvLnsWrittenNoteDao(),
                sqlBuilder.toString(), parameters.toArray()).list();
    }
}
