/*
 * Fetches an event by a user-entered code and adds it to the module, reporting each stage over the
 * default EventBus. A started event is posted first, then either an added event carrying the new
 * event or an error event with a message. The message depends on how the fetch failed: network
 * error, other Retrofit error, server sync failure, or any other exception.
 */
package com.alsadex.modules.eventslauncher;

import com.alsadex.Application;
import com.alsadex.exceptions.ServerSyncException;
import de.greenrobot.event.EventBus;
import com.alsadex.lns.EventsModule;
import com.alsadex.models.ExternalEvent;
import com.heidelberg.diabeteskongress.R;

import retrofit.RetrofitError;

public class AddEventByCodeTask extends EventsModuleTask implements Runnable{

	private String code;

	public AddEventByCodeTask(EventsModule module, String code) {
		super(module);
		this.code = code;
	}

	@Override
	public void run() {
		EventBus.getDefault().post(new AddEventStartedEvent(getEventId(), getModuleId()));

		try {

			ExternalEvent e = Application.getInstance().getV4Client(getEventId()).getEventByCode(code);
			// The event is marked as manually added and tagged with this module's id before
			// addEvent, so the module receives it already marked.
			e.setManuallyAdded(true);
			e.setModuleId(getModuleId());
			getModule().addEvent(e);

			EventBus.getDefault().post(new EventAddedEvent(getEventId(), getModuleId(), e));
		} catch (RetrofitError ex) {
			if(ex.isNetworkError()){
				EventBus.getDefault().post(new AddEventErrorEvent(getEventId(), getModuleId(), Application.getInstance().getString(R.string.error_network_small)));
			}else{
				EventBus.getDefault().post(new AddEventErrorEvent(getEventId(), getModuleId(), Application.getInstance().getString(R.string.error)));
			}
		}catch(ServerSyncException ex) {
			// A server sync failure is reported as a wrong code, with a fixed text rather than a
			// resource string.
			EventBus.getDefault().post(new AddEventErrorEvent(getEventId(), getModuleId(), "Wrong code"));
		} catch (Exception ex) {
			EventBus.getDefault().post(new AddEventErrorEvent(getEventId(), getModuleId(), Application.getInstance().getString(R.string.error)));
		}
	}
}
