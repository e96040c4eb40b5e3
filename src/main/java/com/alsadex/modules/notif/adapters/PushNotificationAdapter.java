/*
 * Binds a list of PushNotification models to list rows and reuses recycled row views.
 * setNotifications swaps the whole list and asks the list view to redraw. A null list counts as
 * empty, and a notification counts as read once its status reaches STATUS_READ.
 */
package com.alsadex.modules.notif.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alsadex.lns.EventSummaryData;
import com.alsadex.models.PushNotification;
import com.alsadex.utils.DateUtils;
import com.heidelberg.diabeteskongress.R;

import java.util.List;
import java.util.TimeZone;

/**
 * Rows of the notification list: title (bold while not read), message and date.
 */
public class PushNotificationAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private List<PushNotification> notifications;

	public PushNotificationAdapter(Context context, List<PushNotification> notifications) {
		this.inflater = LayoutInflater.from(context);
		this.notifications = notifications;
	}

	/**
	 * Replaces the list reference, not its contents; notifyDataSetChanged makes the list view call
	 * getCount and getView again.
	 */
	public void setNotifications(List<PushNotification> notifications) {
		this.notifications = notifications;
		notifyDataSetChanged();
	}

	public PushNotification getNotification(int position) {
		return notifications.get(position);
	}

	@Override
	public int getCount() {
		return notifications == null ? 0 : notifications.size();
	}

	@Override
	public Object getItem(int position) {
		return getNotification(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change meaning when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its inflated layout; every field is set again below, so nothing
		// from its previous notification stays.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_notif_item, parent, false);
		}
		PushNotification notification = getNotification(position);
		TextView title = (TextView) convertView.findViewById(R.id.textView_notif_title);
		title.setText(notification.getTitle());
		// A null status is taken as unread; a status at or above STATUS_READ shows the title in
		// the normal face.
		boolean read = notification.getStatus() != null && notification.getStatus() >= EventSummaryData.STATUS_READ;
		title.setTypeface(null, read ? Typeface.NORMAL : Typeface.BOLD);
		((TextView) convertView.findViewById(R.id.textView_notif_message)).setText(notification.getMessage());
		((TextView) convertView.findViewById(R.id.textView_notif_date)).setText(
				notification.getDate() == null ? null : DateUtils.format(notification.getDate(), TimeZone.getDefault()));
		return convertView;
	}
}
