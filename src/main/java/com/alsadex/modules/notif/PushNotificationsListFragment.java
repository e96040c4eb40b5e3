/*
 * Lists the current event's push notifications from a loader and lets the user open, mark read and
 * delete them. The loader under R.id.loader_push fills the adapter through showNotifications. It
 * reloads after a read mark, after a deletion, and on a NotificationsRefreshEvent for the current
 * event while the fragment is resumed. From Honeycomb on, a long press starts an action mode whose
 * delete action marks the checked rows deleted. When the list is empty, a stub is inflated with an
 * explanatory text.
 */
package com.alsadex.modules.notif;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewStub.OnInflateListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.alsadex.Application;
import com.alsadex.actions.ModuleOpener;
import com.alsadex.common.events.notifications.NotificationsRefreshEvent;
import com.alsadex.lns.EventSummaryData;
import de.greenrobot.event.EventBus;
import com.alsadex.models.PushNotification;
import com.alsadex.modules.notif.adapters.PushNotificationAdapter;
import com.alsadex.modules.notif.loaders.PushNotificationsLoader;
import com.alsadex.utils.DeviceUtils;
import com.heidelberg.diabeteskongress.R;

import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PushNotificationsListFragment extends Fragment implements LoaderCallbacks<List<PushNotification>>,
		OnInflateListener, OnItemClickListener {

	/**
	 * Created on the first load result and reused afterwards; onCreateView resets it to null so
	 * that a new view gets a fresh adapter bound to its new list.
	 */
	private PushNotificationAdapter adapter;
	private ViewStub emptyStub;
	ListView listView;

	/**
	 * Null before Honeycomb; onCreateView installs it only where modal multi-choice exists.
	 */
	private AbsListView.MultiChoiceModeListener multiChoiceListener = !DeviceUtils.isHoneycombOrLater() ? null : new AbsListView.MultiChoiceModeListener() {

		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
			// The checked count is passed twice: once to pick the plural form and once as the
			// format argument.
			mode.setTitle(getResources().getQuantityString(R.plurals.plural_selected_elements, listView.getCheckedItemCount(), listView.getCheckedItemCount()));
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.setTitle(getResources().getQuantityString(R.plurals.plural_selected_elements, listView.getCheckedItemCount(), listView.getCheckedItemCount()));
			menu.add(0, R.id.menu_delete, 0, R.string.delete).setIcon(R.drawable.ic_action_trash_holo_dark);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false means the menu built in onCreateActionMode needs no update.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
				case R.id.menu_delete:
					deleteSelected();
					// Finishing the mode closes the action bar and clears the selection after the
					// rows are marked deleted.
					mode.finish();
					break;
			}
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
		}

	};

	@Override
	public void onLoadFinished(Loader<List<PushNotification>> loader, List<PushNotification> data) {
		showNotifications(loader, data);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list_notif_layout, container, false);

		adapter = null;

		listView = (ListView) view.findViewById(R.id.listView_list);
		// The stub serves as the list's empty view. It inflates when the list first shows no rows,
		// and onInflate then sets its text.
		emptyStub = (ViewStub) view.findViewById(android.R.id.empty);
		emptyStub.setLayoutResource(R.layout.notifications_empty);
		emptyStub.setOnInflateListener(this);
		listView.setEmptyView(emptyStub);
		listView.setOnItemClickListener(this);
		if (DeviceUtils.isHoneycombOrLater()) {
			listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
			listView.setMultiChoiceModeListener(multiChoiceListener);
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        //Chargement de la liste des notifications
		getLoaderManager().initLoader(R.id.loader_push, null, PushNotificationsListFragment.this).forceLoad();
	}

	@Override
	public void onInflate(ViewStub stub, View inflated) {
		TextView textView = (TextView) inflated.findViewById(R.id.textview);
		textView.setText(R.string.notifications_empty);
	}

	@Override
	public void onResume() {
		// Registered only while resumed, so refresh events that arrive while the fragment is
		// paused are not delivered to it.
		EventBus.getDefault().register(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			adapter.setNotifications(null);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PushNotification pushNotification = (PushNotification) parent.getItemAtPosition(position);

		// Opening an unread item marks it read, saves it and reloads the list so the row reflects
		// the change.
		if (pushNotification.getStatus() < EventSummaryData.STATUS_READ) {
			pushNotification.setStatus(EventSummaryData.STATUS_READ);
			pushNotification.update();
			getLoaderManager().restartLoader(R.id.loader_push, null, PushNotificationsListFragment.this).forceLoad();
		}

		// Only a notification naming a module other than EventSummaryData's key opens that module.
		// An empty module, or that key itself, keeps the user here.
		if (!TextUtils.isEmpty(pushNotification.getModule()) && !pushNotification.getModule().equals(EventSummaryData.getModuleKey())) {
			new ModuleOpener(getActivity(), Application.getInstance().getCurrentEventId()).open(pushNotification);
		}
	}

	/**
	 * The sparse array can also hold entries whose value is false, so each value is tested. For
	 * example, {2:true, 5:false} marks only row 2 deleted.
	 */
	final void deleteSelected() {
		SparseBooleanArray cbArray = listView.getCheckedItemPositions();
		int size = cbArray.size();
		for (int i = 0; i < size; i++) {
			if (cbArray.valueAt(i)) {
				PushNotification notification = adapter.getNotification(cbArray.keyAt(i));
				notification.setStatus(EventSummaryData.STATUS_DELETED);
				notification.update();
			}
		}
		// initLoader returns the existing loader, and forceLoad makes it query again so the list
		// reflects the new statuses.
		getLoaderManager().initLoader(R.id.loader_push, null, PushNotificationsListFragment.this).forceLoad();
	}

	@Override
	public Loader<List<PushNotification>> onCreateLoader(int id, Bundle args) {
		// Each load reads whichever event is current when the loader is created.
		return new PushNotificationsLoader(getActivity(), Application.getInstance().getCurrentEventId());
	}

	@Override
	public void onLoaderReset(Loader<List<PushNotification>> loader) {
	}

	/**
	 * The first result creates the adapter and attaches it to the list; later results only swap
	 * its data.
	 */
	public void showNotifications(Loader<List<PushNotification>> loader, List<PushNotification> notifications) {
		if (adapter != null) {
			adapter.setNotifications(notifications);
		} else {
			adapter = new PushNotificationAdapter(getActivity(), notifications);
			listView.setAdapter(adapter);
		}
	}

	public static PushNotificationsListFragment newInstance() {
		PushNotificationsListFragment f = new PushNotificationsListFragment();
		return f;
	}

	/**
	 * Refresh events for any event other than the current one are ignored.
	 */
	public void onEventMainThread(NotificationsRefreshEvent event) {
		if (Application.getInstance().getCurrentEventId() == event.eventId) {
			getLoaderManager().initLoader(R.id.loader_push, null, PushNotificationsListFragment.this).forceLoad();
		}
	}
}
