package com.alsadex.modules.lns.list;

import android.text.TextUtils;

import com.alsadex.models.LnsSort;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Builds LnsRepository's entity list queries, each filter set by the method of its name.
 * Filters use sub-selects, never joins, so each entity comes once.
 *
 * buildRawQuery() rows: _id (the entity id), the LNS_ENTITY columns from NAME to NAME2 in
 * LnsEntityDao's order (so LnsEntityDao.readEntity(cursor, 0) reads a row and column 7 is
 * HIGHLIGHTED), FAVORITE and CHECKED of the entity's visit (null while the visit is not enabled),
 * and SORT_VALUE, the value the rows are sorted by. buildDaoQuery() is what follows greenDAO's
 * "SELECT T.&lt;columns&gt; FROM LNS_ENTITY T ".
 */
public class LnsListQueryBuilder {

    private final String moduleId;
    private String searchText;
    private String categoryId;
    private boolean onlyMyVisit;
    private boolean onlyHighlight;
    private boolean searchFields;
    private LnsSort sort;
    private Date day;
    private TimeZone timeZone;
    private boolean whatsNow;
    private boolean highlightOnTop;
    private boolean visitEnabled;
    private String fieldDescriptionId;
    private String fieldValue;
    private String[] ids;

    /**
     * Entities of the module; null for entities of every module.
     */
    public LnsListQueryBuilder(String moduleId) {
        this.moduleId = moduleId;
    }

    /**
     * The search text. Each of its words must be in the name, second name or a description, or
     * (see searchingFields) in the value of a searchable field.
     */
    public LnsListQueryBuilder withSearchText(String searchText) {
        this.searchText = searchText;
        return this;
    }

    /**
     * The category id: entities filed under it, or under an id starting with it, as
     * LnsRepository.countForCategory counts them. A field filter (withFilter) replaces it, since a
     * field category's own id files no entity.
     */
    public LnsListQueryBuilder withCategory(String categoryId) {
        this.categoryId = categoryId;
        return this;
    }

    /**
     * Only my visit: entities marked favourite.
     */
    public LnsListQueryBuilder onlyMyVisit(boolean onlyMyVisit) {
        this.onlyMyVisit = onlyMyVisit;
        return this;
    }

    /**
     * Only highlighted entities.
     */
    public LnsListQueryBuilder onlyHighlighted(boolean onlyHighlight) {
        this.onlyHighlight = onlyHighlight;
        return this;
    }

    /**
     * Whether the search text is also looked for in searchable fields.
     */
    public LnsListQueryBuilder searchingFields(boolean searchFields) {
        this.searchFields = searchFields;
        return this;
    }

    /**
     * Sort type "date" sorts by start date, a sort with a field description by that field's value,
     * any other sort (and none) by name; ascending unless orderAsc is false.
     */
    public LnsListQueryBuilder sortBy(LnsSort sort) {
        this.sort = sort;
        return this;
    }

    /**
     * Entities starting or ending on the day (null for no day filter), counted in whole hours of
     * the zone's raw offset as LnsRepository.countEntitiesOnDayIn does; a null zone is the
     * device's.
     */
    public LnsListQueryBuilder onDate(Date day, TimeZone timeZone) {
        this.day = day;
        this.timeZone = timeZone;
        return this;
    }

    /**
     * What's on now: entities running now or starting within the hour, as the "now" category
     * counts them. Now is an instant, so the zone changes nothing.
     */
    public LnsListQueryBuilder whatsOnNow(boolean whatsNow, TimeZone timeZone) {
        this.whatsNow = whatsNow;
        return this;
    }

    /**
     * Highlighted entities on top, ahead of the sort.
     */
    public LnsListQueryBuilder highlightedOnTop(boolean highlightOnTop) {
        this.highlightOnTop = highlightOnTop;
        return this;
    }

    /**
     * Whether my visit is enabled, so the raw rows carry the visit's FAVORITE and CHECKED flags.
     */
    public LnsListQueryBuilder withVisitFlags(boolean visitEnabled) {
        this.visitEnabled = visitEnabled;
        return this;
    }

    /**
     * Entities having a field of this description (null for no field filter), and when the value
     * is not null, with this string value.
     */
    public LnsListQueryBuilder withFilter(String fieldDescriptionId, String fieldValue) {
        this.fieldDescriptionId = fieldDescriptionId;
        this.fieldValue = fieldValue;
        return this;
    }

    /**
     * Only the entities of these ids (null for no id filter).
     */
    public LnsListQueryBuilder withIds(String[] ids) {
        this.ids = ids;
        return this;
    }

    public LnsListQuery buildRawQuery() {
        List<String> args = new ArrayList<>();
        StringBuilder sqlBuilder = new StringBuilder()
                .append("SELECT T.ID AS _id, T.NAME, T.DESCRIPTION, T.DESCRIPTION2, T.ICON, T.START_DATE, T.END_DATE, T.HIGHLIGHTED, T.HEADER_IMAGE, T.LIKE_COUNT, T.CHECK_IN_COUNT, T.ID_MODULE, T.NAME2, ");
        if (visitEnabled) {
            sqlBuilder
                    .append("(SELECT mv.FAVORITE FROM MV_LNS mv WHERE mv.ENT_ID=T.ID) AS FAVORITE, ")
                    .append("(SELECT mv.CHECKED FROM MV_LNS mv WHERE mv.ENT_ID=T.ID) AS CHECKED, ");
        } else {
            sqlBuilder.append("NULL AS FAVORITE, NULL AS CHECKED, ");
        }
        sqlBuilder.append(sortValue(args)).append(" AS SORT_VALUE FROM LNS_ENTITY T ");
        appendWhereAndOrder(sqlBuilder, args);
        return new LnsListQuery(sqlBuilder.toString(), args.toArray(new String[args.size()]));
    }

    public LnsListQuery buildDaoQuery() {
        List<String> args = new ArrayList<>();
        StringBuilder sqlBuilder = new StringBuilder();
        appendWhereAndOrder(sqlBuilder, args);
        return new LnsListQuery(sqlBuilder.toString(), args.toArray(new String[args.size()]));
    }

    private void appendWhereAndOrder(StringBuilder sqlBuilder, List<String> args) {
        List<String> conditions = new ArrayList<>();
        if (moduleId != null) {
            conditions.add("T.ID_MODULE=?");
            args.add(moduleId);
        }
        if (searchText != null) {
            for (String term : searchText.split(" ")) {
                if (term.isEmpty()) {
                    continue;
                }
                conditions.add("(T.NAME LIKE ? OR T.NAME2 LIKE ? OR T.DESCRIPTION LIKE ? OR T.DESCRIPTION2 LIKE ?"
                        + (searchFields ? " OR T.ID IN (SELECT lf.ID_ENTITY FROM LNS_FIELD lf"
                        + " INNER JOIN LNS_FIELD_DESCRIPTION lfd ON lfd.ID=lf.ID_FIELD_DESCRIPTION"
                        + " WHERE lfd.SEARCHABLE=1 AND (lf.STRING_VALUE LIKE ? OR lf.STRING_ARRAY_VALUE LIKE ?))" : "")
                        + ")");
                for (int i = searchFields ? 6 : 4; i > 0; i--) {
                    args.add("%" + term + "%");
                }
            }
        }
        if (!TextUtils.isEmpty(categoryId) && fieldDescriptionId == null) {
            conditions.add("T.ID IN (SELECT ec.ID_ENTITY FROM ALNS_ENTITY_CATEGORY ec WHERE ec.ID_CATEGORY LIKE ?)");
            args.add(categoryId + "%");
        }
        if (onlyMyVisit) {
            conditions.add("T.ID IN (SELECT mv.ENT_ID FROM MV_LNS mv WHERE mv.FAVORITE=1)");
        }
        if (onlyHighlight) {
            conditions.add("T.HIGHLIGHTED=1");
        }
        if (day != null) {
            String offset = (timeZone == null ? TimeZone.getDefault() : timeZone).getRawOffset() / 3600000 + " hours";
            String seconds = String.valueOf(day.getTime() / 1000);
            conditions.add("T.START_DATE IS NOT NULL AND T.END_DATE IS NOT NULL"
                    + " AND (Date(T.START_DATE/1000, 'unixepoch', ?)=Date(?, 'unixepoch', ?)"
                    + " OR Date(T.END_DATE/1000, 'unixepoch', ?)=Date(?, 'unixepoch', ?))");
            args.add(offset);
            args.add(seconds);
            args.add(offset);
            args.add(offset);
            args.add(seconds);
            args.add(offset);
        }
        if (whatsNow) {
            long now = System.currentTimeMillis();
            conditions.add("T.START_DATE IS NOT NULL AND T.END_DATE IS NOT NULL"
                    + " AND (T.START_DATE BETWEEN ? AND ? OR (T.END_DATE>? AND T.START_DATE<?))");
            args.add(String.valueOf(now));
            args.add(String.valueOf(now + TimeUnit.HOURS.toMillis(1)));
            args.add(String.valueOf(now));
            args.add(String.valueOf(now));
        }
        if (fieldDescriptionId != null) {
            conditions.add("T.ID IN (SELECT lf.ID_ENTITY FROM LNS_FIELD lf WHERE lf.ID_FIELD_DESCRIPTION=?"
                    + (fieldValue != null ? " AND lf.STRING_VALUE=?)" : ")"));
            args.add(fieldDescriptionId);
            if (fieldValue != null) {
                args.add(fieldValue);
            }
        }
        if (ids != null) {
            StringBuilder placeholders = new StringBuilder();
            for (String id : ids) {
                placeholders.append(placeholders.length() == 0 ? "?" : ",?");
                args.add(id);
            }
            conditions.add("T.ID IN (" + placeholders + ")");
        }
        if (!conditions.isEmpty()) {
            sqlBuilder.append(" WHERE ").append(TextUtils.join(" AND ", conditions));
        }

        sqlBuilder.append(" ORDER BY ");
        if (highlightOnTop) {
            sqlBuilder.append("COALESCE(T.HIGHLIGHTED, 0) DESC, ");
        }
        String sortValue = sortValue(args);
        sqlBuilder.append(sortValue).append(" COLLATE NOCASE")
                .append(sort != null && Boolean.FALSE.equals(sort.getOrderAsc()) ? " DESC" : " ASC");
        if (!"T.NAME".equals(sortValue)) {
            sqlBuilder.append(", T.NAME COLLATE NOCASE ASC");
        }
        sqlBuilder.append(';');
    }

    /**
     * The sort's value for a row; a field value takes its description id as argument.
     */
    private String sortValue(List<String> args) {
        if (sort != null && "date".equals(sort.getType())) {
            return "T.START_DATE";
        } else if (sort != null && !TextUtils.isEmpty(sort.getFieldDescriptionId())) {
            args.add(sort.getFieldDescriptionId());
            return "(SELECT COALESCE(lf.STRING_VALUE, lf.INT_VALUE, lf.DOUBLE_VALUE, lf.DATE_VALUE) FROM LNS_FIELD lf"
                    + " WHERE lf.ID_ENTITY=T.ID AND lf.ID_FIELD_DESCRIPTION=?)";
        }
        return "T.NAME";
    }
}
