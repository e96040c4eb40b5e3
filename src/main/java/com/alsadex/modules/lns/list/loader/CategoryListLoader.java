/*
 * Background loader that returns the category list for one category id of a module. The
 * constructor fixes the repository and the category id. loadInBackground delegates to
 * loadCategories, which queries the repository with a filter chosen by the fdid flag.
 */
package com.alsadex.modules.lns.list.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.alsadex.lns.CategoryFilter;
import com.alsadex.lns.LnsRepository;
import com.alsadex.models.LnsCategory;

import java.util.List;

public class CategoryListLoader extends AsyncTaskLoader {

	private LnsRepository dataSource;
	private String categoryId;
	private boolean fdidEnabled;
	private String moduleId;
	private LnsCategory category;

	public CategoryListLoader(final Context context, final long eventId, final String moduleId,
			final String categoryId, final LnsCategory category, boolean fdidEnabled) {
		
		super(context);
		
		this.moduleId = moduleId;
		this.fdidEnabled = fdidEnabled;
		this.category = category;
		// A non-null category object wins over the categoryId argument; e.g. a category whose id
		// is "12", passed with categoryId "7", loads for "12".
		this.categoryId = category != null ? category.getId() : categoryId;
		
		this.dataSource = new LnsRepository(eventId, moduleId);
		
	}

	@Override
	public Object loadInBackground() {
	
		return loadCategories();
		
	}

	public List<LnsCategory> loadCategories() {
        return dataSource.listCategories(categoryId, this.category, fdidEnabled ? CategoryFilter.FDID : CategoryFilter.NO_FDID);
	}
	
}
