/*
 * Lists the external events of one launcher module and lets the user open or add them.
 * onLoadResult reads the module's launcher settings, shows the code form when adding is allowed,
 * and starts EventsLoadTask on a thread. Results come back as bus events to the onEventMainThread
 * methods, each filtered through isMine. Tapping an event that is not ready starts
 * MultipleInitUpdateIntentService and remembers the id in downloading. The DesignEvent that
 * follows ends the row's progress and then opens the event or shows the error.
 */
package com.alsadex.modules.eventslauncher;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.alsadex.common.events.design.DesignEvent;
import com.alsadex.lns.EventsModule;
import com.alsadex.models.EventsLauncherModule;
import com.alsadex.models.ExternalEvent;
import com.alsadex.modules.basic.GEBasicFragment;
import com.alsadex.modules.start.splash.SplashActivity;
import com.alsadex.services.MultipleInitUpdateIntentService;
import com.alsadex.theme.style.LnsAdapterFlags;
import com.alsadex.theme.style.ModuleStyle;
import com.alsadex.update.ContentSyncManager;
import com.alsadex.utils.BooleanUtils;
import com.alsadex.utils.Notifier;
import com.devspark.appmsg.AppMsg;
import com.heidelberg.diabeteskongress.R;

import java.util.HashSet;
import java.util.Set;

/**
 * The events of a launcher module: a tap opens an event, downloading its content first in its row;
 * where the module allows it, an event is added by its code.
 */
public class EventsListFragment extends GEBasicFragment<EventsModule, LnsAdapterFlags> implements AdapterView.OnItemClickListener {

	private EventsListAdapter adapter;
	private View addCodeLayout;
	private EditText codeField;
	private View addButton;

	/** The events downloading from this list, opened when their download ends. */
	private final Set<Long> downloading = new HashSet<Long>();

	public static EventsListFragment newInstance(String moduleId) {
		EventsListFragment fragment = new EventsListFragment();
		Bundle args = new Bundle();
		// createPresenter and createDataModel both read this argument back to pick the module.
		args.putString("key_module_id", moduleId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getLayoutId() {
		return R.layout.eventslist_fragment;
	}

	@Override
	protected LnsAdapterFlags createPresenter() {
		return new ModuleStyle(getArguments().getString("key_module_id"));
	}

	@Override
	protected EventsModule createDataModel() {
		return new EventsModule(getEventId(), getArguments().getString("key_module_id"));
	}

	@Override
	protected void bindViews(View parent) {
		super.bindViews(parent);
		ListView listView = (ListView) parent.findViewById(R.id.listView_events);
		// Starts empty; rows arrive through the EventsLoadedEvent handler.
		adapter = new EventsListAdapter(getActivity(), null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		addCodeLayout = parent.findViewById(R.id.layout_add_code);
		codeField = (EditText) parent.findViewById(R.id.editText_event_code);
		addButton = parent.findViewById(R.id.button_add_event);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed, so a code made only of spaces sends nothing.
				String code = codeField.getText().toString().trim();
				if (!TextUtils.isEmpty(code)) {
					// Runs off the UI thread; the add button is enabled again only by the
					// EventAddedEvent or AddEventErrorEvent handler.
					new Thread(new AddEventByCodeTask(getDataModel(), code)).start();
				}
			}
		});
	}

	@Override
	protected Object refreshDataModel() {
		// Called from LoadTask in the background; its result reaches onLoadResult on the UI
		// thread.
		return getDataModel().getLauncherModule();
	}

	@Override
	protected void onLoadResult(Object data) {
		EventsLauncherModule module = (EventsLauncherModule) data;
		// A null module or a flag that is not true hides the code form.
		addCodeLayout.setVisibility(module != null && BooleanUtils.isTrue(module.getAddCode()) ? View.VISIBLE : View.GONE);
		loadEvents();
	}

	private void loadEvents() {
		new Thread(new EventsLoadTask(getDataModel())).start();
	}

	private boolean isMine(long eventId, String moduleId) {
		// Reports reach every list that receives them, so each handler keeps only those matching
		// both this fragment's event id and its module id.
		return eventId == getEventId() && TextUtils.equals(moduleId, getDataModel().getModuleId());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ExternalEvent event = adapter.getEvent(position);
		// A ready event opens at once. Otherwise add returns false for an id already downloading,
		// so a second tap starts no second download.
		if (ContentSyncManager.getInstance().isEventReady(event.getEventId())) {
			openEvent(event.getEventId());
		} else if (downloading.add(event.getEventId())) {
			adapter.showLoading(view);
			getActivity().startService(MultipleInitUpdateIntentService.createIntent(getActivity(), event.getEventId(), true));
		}
	}

	private void openEvent(long eventId) {
		Intent intent = new Intent(getActivity(), SplashActivity.class);
		intent.putExtra("key_event_id", eventId);
		startActivity(intent);
	}

	public void onEventMainThread(EventsLoadedEvent event) {
		if (isMine(event.eventId, event.moduleId)) {
			adapter.setEvents(event.events);
		}
	}

	public void onEventMainThread(AddEventStartedEvent event) {
		if (isMine(event.eventId, event.moduleId)) {
			// Disabled while the add runs, so the same code is not sent twice.
			addButton.setEnabled(false);
		}
	}

	public void onEventMainThread(EventAddedEvent event) {
		if (isMine(event.eventId, event.moduleId)) {
			addButton.setEnabled(true);
			// Clears the field and reloads the list so the new event shows.
			codeField.setText(null);
			loadEvents();
		}
	}

	public void onEventMainThread(AddEventErrorEvent event) {
		if (isMine(event.eventId, event.moduleId)) {
			addButton.setEnabled(true);
			Notifier.show(createBanner(event.message, AppMsg.STYLE_ALERT));
		}
	}

	public void onEventMainThread(DesignEvent event) {
		// Handles only downloads this list started; removing the id also lets a later tap retry
		// after a failure.
		if (downloading.remove(event.getEventId())) {
			// over 100: the row shows the download state again
			adapter.setProgress(event.getEventId(), 101);
			if (event.isSuccess()) {
				openEvent(event.getEventId());
			} else {
				// Falls back to the general init error text when the event gives no message.
				Notifier.show(createBanner(event.getMessage() != null ? event.getMessage() : getString(R.string.error_init_data),
						AppMsg.STYLE_ALERT));
			}
		}
	}
}
