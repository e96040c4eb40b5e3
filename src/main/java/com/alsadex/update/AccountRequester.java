/*
 * Sends an attendee's name, email and key for an event to the server, maps the JSON reply to a
 * StatusResponse, and converts request, network and mapping failures into BadgeException with a
 * localized message. It also stores and reads a mail key in the application preferences, under a
 * separate entry for each current event id. One shared instance is created lazily.
 */
package com.alsadex.update;

import com.alsadex.Application;
import com.alsadex.entities.StatusResponse;
import com.alsadex.exceptions.BadgeException;
import com.alsadex.mappers.core.MapperFactory;
import com.alsadex.mappers.core.Mapper;
import com.alsadex.mappers.core.MapperType;
import com.alsadex.mappers.exception.MappingException;
import com.alsadex.requesters.exceptions.NoNetworkException;
import com.alsadex.requesters.exceptions.RequestException;
import com.alsadex.requesters.v3.http.AccountHttpRequester;
import com.heidelberg.diabeteskongress.R;

import java.io.InputStream;

public class AccountRequester extends BaseTheme {

	/**
	 * volatile makes the instance safely visible to other threads under the double-checked locking
	 * in getInstance.
	 */
	private static volatile AccountRequester instance = null;

	/**
	 * Get the instance of the requester class
	 *
	 * @return AccountRequester
	 */
	public static AccountRequester getInstance() {
		if (isNull(instance)) {
			synchronized (AccountRequester.class) {
				// Checked again under the lock so two threads that both passed the first check
				// create only one instance.
				if (isNull(instance)) {
					instance = new AccountRequester();
				}
			}
		}
		return instance;
	}

	public StatusResponse fetchRemote(long eventId, String firstName, String lastName, String email, String fKeyApp)
			throws BadgeException {

		AccountHttpRequester requester = new AccountHttpRequester();
		StatusResponse result = null;
		try {
			// Passes both the application's current event id and the eventId argument; a null
			// stream leaves result null, so null is returned.
			InputStream stream = requester.fetch(Application.getInstance().getCurrentEventId(), eventId, firstName, lastName, email, fKeyApp);
			if (stream != null) {
				Mapper mapper = (Mapper) new MapperFactory().getMapper("json", MapperType.RES_SUCCESS_ERROR, 0L);
				result = mapper.mapObject(stream);
			}
		} catch (RequestException e) {
			// Request and mapping failures carry code 1 with a try-later message, while a missing
			// network carries code 0; a BadgeException raised inside the try is rethrown
			// unchanged.
			throw new BadgeException(null, Application.getInstance().getString(R.string.error_unknown_try_later), e, 1);
		} catch (BadgeException be) {
			throw be;
		} catch (NoNetworkException e) {
			throw new BadgeException(null, Application.getInstance().getString(R.string.error_network_small), e, 0);
		} catch (MappingException e) {
			throw new BadgeException(null, Application.getInstance().getString(R.string.error_unknown_try_later), e, 1);
		}

		return result;
	}

	public void setMailKey(String mailKey) {
		// The preference key embeds the current event id, e.g. event 42 gives "fKeyMail_42", so
		// each event keeps its own mail key; apply writes asynchronously.
		Application.getInstance().getPreferences().edit().putString(String.format("fKeyMail_%d", Long.valueOf(Application.getInstance().getCurrentEventId())), mailKey).apply();
	}

	public String getMailKey() {
		// Returns null when no key has been stored for the current event.
		return Application.getInstance().getPreferences().getString(String.format("fKeyMail_%d", Long.valueOf(Application.getInstance().getCurrentEventId())), null);
	}

}
