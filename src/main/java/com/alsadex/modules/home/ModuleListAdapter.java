/*
 * Holds an ordered list of entries, each a header or an item, added by addHeader and addItem in
 * display order. getView inflates the header or the item layout as getItemViewType says. Keeping
 * two view types means a recycled view is only reused for a row of its own kind. Item rows hide an
 * empty subtitle or image. Headers give null from getItem and are disabled.
 */
package com.alsadex.modules.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsadex.common.image.ImageLoader;
import com.heidelberg.diabeteskongress.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of a module's items (image, title, subtitle) under section headers. getItem gives the
 * object an item stands for; headers cannot be tapped.
 */
public class ModuleListAdapter extends BaseAdapter {

	/**
	 * One row: a header uses only its title, while an item also has a subtitle, an image URL and
	 * the object getItem returns.
	 */
	private static final class Entry {
		final boolean header;
		final String title;
		final String subtitle;
		final String image;
		final Object item;

		Entry(boolean header, String title, String subtitle, String image, Object item) {
			this.header = header;
			this.title = title;
			this.subtitle = subtitle;
			this.image = image;
			this.item = item;
		}
	}

	private final Context context;
	private final List<Entry> entries = new ArrayList<>();

	public ModuleListAdapter(Context context) {
		this.context = context;
	}

	public void addHeader(String title) {
		entries.add(new Entry(true, title, null, null, null));
	}

	public void addItem(String title, String subtitle, String image, Object item) {
		entries.add(new Entry(false, title, subtitle, image, item));
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		// Null for headers; a tap on a header never reaches the listener, because isEnabled is
		// false there.
		return entries.get(position).item;
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when entries are added before a row.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Type 0 is a header and type 1 an item, so ListView only passes a convertView of the same
		// kind and the casts in getView hold.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return entries.get(position).header ? 0 : 1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Must be false for ListView to ask isEnabled row by row.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !entries.get(position).header;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Entry entry = entries.get(position);
		if (entry.header) {
			// Casting the whole inflated view assumes module_list_header's root is a TextView.
			TextView header = (TextView) (convertView != null ? convertView
					: LayoutInflater.from(context).inflate(R.layout.module_list_header, parent, false));
			header.setText(entry.title);
			return header;
		}
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.module_list_item, parent, false);
		((TextView) view.findViewById(R.id.module_item_title)).setText(entry.title);
		TextView subtitle = (TextView) view.findViewById(R.id.module_item_subtitle);
		subtitle.setText(entry.subtitle);
		// Visibility is set both ways, because a recycled view may carry the state of another row.
		subtitle.setVisibility(TextUtils.isEmpty(entry.subtitle) ? View.GONE : View.VISIBLE);
		ImageView image = (ImageView) view.findViewById(R.id.module_item_image);
		if (TextUtils.isEmpty(entry.image)) {
			// Clearing the drawable drops the old picture of a recycled row.
			image.setImageDrawable(null);
			image.setVisibility(View.GONE);
		} else {
			image.setVisibility(View.VISIBLE);
			ImageLoader.with(context).load(entry.image).into(image);
		}
		return view;
	}
}
