/*
 * Builds, off the UI thread, the filtered and sorted entity cursor for one module of an event. The
 * constructor resolves which category id to filter by, swapping the pseudo-categories all,
 * highlight and visit for their parent id. buildCursor reads the event's InfoEvent row to get a
 * timezone and, for day categories, a date filter. It then derives the highlight-on-top, visit and
 * field-filter arguments and hands everything to one repository query. The visit flag it stores is
 * read back through isVisitEnabled once a load has run.
 */
package com.alsadex.modules.lns.list.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.alsadex.Application;
import com.alsadex.lns.LnsRepository;
import com.alsadex.utils.BooleanUtils;
import com.alsadex.models.InfoEvent;
import com.alsadex.models.LnsCategory;
import com.alsadex.models.LnsSettings;
import com.alsadex.models.LnsSort;

import java.util.Date;
import java.util.TimeZone;

public class LnsEntityCursorLoader extends AsyncTaskLoader {
	
	private LnsSettings settings;
	private LnsSort sort;
	private LnsRepository dataSource;
	private boolean onlyHighlight;
	private boolean onlyMyVisit;
	private String searchText;
	private String categoryId;
	private LnsCategory category;
	private boolean whatsNow;
	private boolean visitEnabled;
	private long eventId;
	private String moduleId;
	
	public LnsEntityCursorLoader(final Context context, final long eventId, final String moduleId, final String searchText,
			final String categoryId, final LnsCategory category, final boolean onlyMyVisit, final boolean onlyHighlight,
			final LnsSort sort, final boolean whatsNow, LnsSettings settings) {

		super(context);

        this.eventId = eventId;
		this.moduleId = moduleId;
        this.searchText = searchText;
        this.onlyHighlight = onlyHighlight;
        this.onlyMyVisit = onlyMyVisit;

        this.dataSource = new LnsRepository(eventId, moduleId);

        this.sort = sort;
        this.category = category;
        // Without a category object the passed categoryId is used as is; with one, the categoryId
        // argument is ignored entirely.
        if(category == null) {
            this.categoryId = categoryId;
        } else {
            if("all".equals(category.getType()) // dont use type ALL
            || "highlight".equals(category.getType())  // or type HIGHLIGHT
            || "visit".equals(category.getType())) {  // or type VISIT
                this.categoryId = category.getIdCategoryParent(); //replace by their id parent
            } else {
                this.categoryId = category.getId(); //else dont replace, keep category id
            }
        }
		
		this.whatsNow = whatsNow;
		this.settings = settings;

	}

	@Override
	public Object loadInBackground() {

		return buildCursor();
		
	}

	public Cursor buildCursor() {
        // When no InfoEvent row is found, dateFilter and timeZone both stay null, so even a day
        // category is queried without a date filter.
        final InfoEvent event = Application.getInstance().getDaoSession(eventId).getInfoEventDao().queryBuilder().unique();
        Date dateFilter = null;
        TimeZone timeZone = null;
        if(event != null) {
            //If category type is day, we get filter date from target
            if (category != null && "day".equals(category.getType())) {
                // The target is read as epoch milliseconds; a null or non-numeric target makes
                // Long.parseLong throw NumberFormatException and the load fails.
                dateFilter = new Date(Long.parseLong(category.getTarget()));
            }
            // A null event timezone falls back to the device default, while TimeZone.getTimeZone
            // returns GMT for an id it does not recognise.
            if(event.getTimezone() == null) {
                timeZone = TimeZone.getDefault();
            } else {
                timeZone = TimeZone.getTimeZone(event.getTimezone());
            }
        }

        // Null settings count as not putting highlights on top.
        boolean highlightOnTop = settings != null && BooleanUtils.isTrue(settings.getHighlightOnTop());

        // Set on each build and read back through isVisitEnabled(). It is false until buildCursor has
        // run.
        this.visitEnabled = dataSource.hasVisitEnabled();

        // Field categories filter on their field description; leaf fields also on the field name.
        String leafFieldName = null;
        String idFieldDescription = null;
        if (category != null) {
            // Any type other than fieldLeaf or field leaves both field filters null.
            switch (category.getType()) {
                case "fieldLeaf":
                    idFieldDescription = category.getIdFieldDescription();
                    leafFieldName = category.getName();
                    break;
                case "field":
                    idFieldDescription = category.getIdFieldDescription();
                    break;
            }
        }
        // categoryId is the id resolved in the constructor, while idFieldDescription and
        // leafFieldName come straight from the category object.
        return dataSource.queryFilteredCursor(moduleId, searchText, categoryId, onlyMyVisit, onlyHighlight, true,
                sort, dateFilter, timeZone, whatsNow, highlightOnTop, visitEnabled, idFieldDescription, leafFieldName);

	}
	

	public boolean isVisitEnabled() {
	
		return this.visitEnabled;
		
	}
	
	/**
	 * Returns the search text given to the constructor unchanged, which may be null.
	 */
	public CharSequence getSearchText() {

		return this.searchText;
		
	}
	
}
