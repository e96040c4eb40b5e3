/*
 * Fetches the list of events from the server through an EventListRequester and maps the JSON reply
 * to InfoEvent objects. getEvents asks for the full list; getFilteredEvents passes a filter text.
 * Request and mapping errors are only logged and give a null list, while a missing network is
 * raised as BadgeException. The shared instance is created lazily and can be dropped with reset.
 */
package com.alsadex.update;

import com.alsadex.Application;
import com.alsadex.exceptions.BadgeException;
import com.alsadex.mappers.core.MapperFactory;
import com.alsadex.mappers.core.Mapper;
import com.alsadex.mappers.core.MapperType;
import com.alsadex.mappers.exception.MappingException;
import com.alsadex.models.InfoEvent;
import com.alsadex.requesters.exceptions.NoNetworkException;
import com.alsadex.requesters.exceptions.RequestException;
import com.alsadex.requesters.v3.http.EventListRequester;
import com.alsadex.requesters.v3.http.RequesterFactory;
import com.alsadex.requesters.v3.http.RequesterType;
import com.alsadex.lns.BaseModule;
import com.heidelberg.diabeteskongress.R;

import java.io.InputStream;
import java.util.List;

import timber.log.Timber;

public class EventListLoader extends BaseModule {

	private EventListRequester requester;

	private static EventListLoader instance = null;

	public static EventListLoader getInstance() {
		if (needsNewInstance(instance)) {
			synchronized (EventListLoader.class) {
				if (needsNewInstance(instance)) {
					instance = new EventListLoader();
				}
			}
		}
		return instance;
	}

	protected EventListLoader() {
		try {
			// If the factory throws, the error is logged and requester stays null.
			requester = (EventListRequester)new RequesterFactory().create(RequesterType.LIST_EVENTS);
		} catch (RequestException e) {
			Timber.e(e, "RequesterFactoryException");
		}
	}

	@Override
	public String getModuleName() {
		return null;
	}

	public List<InfoEvent> getEvents() throws BadgeException {
		return loadEvents(null);
	}

	public List<InfoEvent> getFilteredEvents(String extra) throws BadgeException {
		return loadEvents(extra);
	}

	private List<InfoEvent> loadEvents(String extra) throws BadgeException {
		List<InfoEvent> events = null;
		// a leading '@' marks a search by key
		boolean authKeysSearch = (extra != null && extra.startsWith("@"));

		try {
			// A null extra means no filter; for "@abc" authKeysSearch is true and the text is
			// passed with its '@' unchanged.
			InputStream stream = requester.fetch(extra, "0", authKeysSearch);
			if (stream != null) {
				Mapper mapper = (Mapper) new MapperFactory().getMapper("json", MapperType.LIST_EVENTS, 0L);
				// The mapper result is cast to a list of InfoEvent without a runtime check.
				events = (List<InfoEvent>)mapper.mapList(stream);
			}
		} catch (RequestException e) {
			Timber.e(e, "RequesterException");
		} catch (MappingException e) {
			Timber.e(e, "MapperException");
		} catch (NoNetworkException e) {
			Timber.i("No network connection");
			// Only a missing network reaches the caller as an exception.
			throw new BadgeException(Application.getInstance().getString(R.string.error_network_big), e);
		}

		// null when the server returned no stream or a request or mapping error was logged.
		return events;
	}

	public static void reset() {
		instance = null;
	}

}
