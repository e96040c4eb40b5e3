/*
 * Backs a list of external events, one row per event, with a title, an optional period and place,
 * an icon, and a dot progress bar. Download progress is kept per event id, apart from the rows. A
 * view cache maps each event id to the row currently showing it, so setProgress can redraw just
 * that row without a full rebind. getView fills text and icon only when a recycled row switches to
 * another event, but rebinds progress on every call.
 */
package com.alsadex.modules.eventslauncher;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alsadex.common.image.ImageLoader;
import com.alsadex.common.ui.views.DotProgressBar;
import com.alsadex.common.ui.views.textviews.SubtitableTextView;
import com.alsadex.models.ExternalEvent;
import com.alsadex.update.ContentSyncManager;
import com.alsadex.utils.BooleanUtils;
import com.alsadex.utils.DateUtils;
import com.alsadex.utils.StringUtils;
import com.heidelberg.diabeteskongress.R;

import de.greenrobot.dao.query.LazyList;

import java.util.List;
import java.util.TimeZone;

public class EventsListAdapter extends BaseAdapter {
	private Context context;
	protected List<ExternalEvent> events;
	/**
	 * Static and reassigned by every constructor, so all adapters share the inflater of the most
	 * recently created one.
	 */
	protected static LayoutInflater inflater = null;
	/**
	 * Keyed by the event id cast to int; absent entries read as -2.
	 */
	private SparseIntArray progressByEventId;

	// views currently bound, keyed by event id
    private LongSparseArray<View> viewCache = new LongSparseArray<View>();


    public EventsListAdapter(Context context, List<ExternalEvent> events) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.events = events;
		progressByEventId = new SparseIntArray();

		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getEvent and getItemId still index the list directly.
		return events == null ? 0 : events.size();
	}

	public ExternalEvent getEvent(int position){
		return events.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getEvent(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are event ids, which is what lets hasStableIds return true.
		return events.get(position).getEventId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final EventViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.eventslist_items, null);

			holder = new EventViewHolder();
			holder.titleView = (SubtitableTextView) convertView.findViewById(R.id.textView_item_name);
			holder.iconView = ((ImageView) convertView.findViewById(R.id.imgEventList));
			holder.progressBar = (DotProgressBar) convertView.findViewById(R.id.dotprogressbar);
			holder.rootView = convertView;

			convertView.setTag(holder);
			holder.progressBar.setMax(100);
		} else {
			holder = (EventViewHolder) convertView.getTag();
		}

		final ExternalEvent event = events.get(position);



        long eventId = event.getEventId();

            // Each bind records this view as the current row for its event, before the old event's
            // entry is considered below.
            viewCache.put(eventId, convertView);

		if (eventId != holder.eventId) {
            // A non-negative previous id means this recycled row last showed a different event; its
            // cache entry goes unless another row shows that event now.
            if (holder.eventId >= 0 && viewCache.get(holder.eventId) == convertView) {
                viewCache.delete(holder.eventId);
            }
            holder.progressBar.reset();

			String title;
			if(BooleanUtils.isTrue(event.getAuthRequired()))
				title = StringUtils.join(' ', new String[]{"\uD83D\uDD12", event.getName()});
			else
				title = event.getName();
			String location = event.getPlace();


			String dateTime = null;
			// Start and end are formatted in GMT, not the device zone.
			TimeZone tz = TimeZone.getTimeZone("GMT");
			if (event.getStart() != null && event.getEnd() != null) {

				dateTime = DateUtils.formatPeriod(event.getStart(), event.getEnd(), tz);
			}

			if (TextUtils.isEmpty(event.getIcon())) {
				holder.iconView.setImageDrawable(null);
			} else {
				String iconUrl = event.getIcon();

				ImageLoader.load(context, iconUrl).into(holder.iconView);
			}
			// For example, an event needing auth gets the lock symbol and its name joined by a
			// space; the date line stays null if start or end is missing.
			holder.titleView.setTexts(title, dateTime, location);
		}
        // Runs before holder.eventId is updated, so the show/hide flag below is false on the first
        // bind of a new event and true on a rebind of the same one.
        bindProgress(holder, eventId);
		holder.eventId = eventId;

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	private void refreshViewForId(long eventId){
		// Only rows still in the cache are redrawn; events without a bound row keep their progress
		// in the map for the next getView.
		View v = viewCache.get(eventId, null);

		if (v != null) {
			EventViewHolder holder = (EventViewHolder) v.getTag();
			bindProgress(holder, eventId);
		}
	}

	// progress -2: nothing recorded for the event, -1: indeterminate, otherwise a percentage
	private void bindProgress(final EventViewHolder holder, final long eventId){
		int progress = progressByEventId.get((int)eventId, -2);
		// Any value other than -3 clears the click listener and clickability first. A stored -3
		// gives an indeterminate bar and an empty listener.
		if(progress != -3) {
			holder.rootView.setOnClickListener(null);
			holder.rootView.setClickable(false);
		}

		if(progress == -3){
			holder.progressBar.setIndeterminate(true);
			holder.rootView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
				}});
		}else{
			// A ready event hides the bar and marks it ended, whatever progress is stored.
			if(ContentSyncManager.getInstance().isEventReady(eventId)){
				holder.progressBar.hide(holder.eventId == eventId);
				holder.progressBar.setEnded(true);
				holder.progressBar.stopAnimation();
                holder.rootView.setClickable(false);

			}else{
				holder.progressBar.setEnded(false);

				// With nothing recorded the bar is hidden and reset to 0; -1 shows it as
				// indeterminate; any other value shows it as a percentage.
				if(progress == -2){
					holder.progressBar.stopAnimation();
					holder.progressBar.hide(holder.eventId == eventId);
					holder.progressBar.setProgress(0);
				}else{
					holder.progressBar.show(holder.eventId == eventId);
					if(progress == -1){
						holder.progressBar.setIndeterminate(true);
						holder.progressBar.setProgress(0);
					}else{
						// Indeterminate mode is switched off only when it is on, before the real
						// percentage is applied.
						if(holder.progressBar.isIndeterminate())
							holder.progressBar.setIndeterminate(false);
						holder.progressBar.setProgress(progress);
					}
				}
			}
		}
	}

	public void showLoading(View v) {
		EventViewHolder holder = (EventViewHolder)v.getTag();
		// Marks the tapped row's event as indeterminate (-1), so later rebinds keep the spinner
		// until setProgress changes it.
		progressByEventId.put((int)holder.eventId, -1);
		holder.progressBar.show(true);
	}

	public void setEvents(List<ExternalEvent> events) {
		// A previous lazy list is closed when it is still open, before the new list replaces it.
		if(this.events != null && this.events instanceof LazyList && !((LazyList)this.events).isClosed()){
			((LazyList)this.events).close();
		}
		this.events = events;
		notifyDataSetChanged();
	}

	public void setProgress(long eventId, int progress) {
		// A value above 100 removes the entry, so the row reads -2 again. For example,
		// setProgress(7, 40) shows 40 percent, and setProgress(7, 101) hides the bar unless the
		// event is ready.
		if(progress > 100) {
			progressByEventId.delete((int)eventId);
		}else{
			progressByEventId.put((int)eventId, progress);
		}
		refreshViewForId(eventId);
	}

}
