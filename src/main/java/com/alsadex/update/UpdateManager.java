/*
 * Coordinates event data updates as a shared object and adds static database helpers.
 * checkForUpdates reads two sources: an update message mapped from a streamed JSON file, and the
 * V4 server's isUpdated reply. It stores them in a two-slot array: slot 0 holds the file message
 * and slot 1 the server message. applyUpdate then acts on slot 1, downloading the update and
 * parsing it into the event's DAO session. fetchEventData acts on slot 0, downloading the named
 * file and mapping it through a ThemeBuilder. Both methods raise the volatile updating flag while
 * working, and both return true without doing anything unless checkForUpdates filled their slot.
 * The static helpers register an event from a database path, copy an update session into the main
 * one, and upgrade an old schema.
 */
package com.alsadex.update;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import timber.log.Timber;
import com.alsadex.Application;
import com.alsadex.exceptions.BadgeException;
import com.alsadex.exceptions.ServerSyncException;
import com.alsadex.dao.DaoSession;
import com.alsadex.entities.UpdateMessage;
import com.alsadex.mappers.core.MapperFactory;
import com.alsadex.mappers.content.ContentMapper;
import com.alsadex.mappers.core.MapperType;
import com.alsadex.mappers.event.EventParser;
import com.alsadex.mappers.event.UpdateMessageMapper;
import com.alsadex.mappers.exception.MappingException;
import com.alsadex.mappers.exception.V4ServerException;
import com.alsadex.requesters.ServiceFactory;
import com.alsadex.requesters.HttpResponseBody;
import com.alsadex.requesters.exceptions.NoNetworkException;
import com.alsadex.requesters.exceptions.RequestException;
import com.alsadex.requesters.v3.http.FileRequester;
import com.alsadex.requesters.v3.http.StreamRequester;
import com.heidelberg.diabeteskongress.R;

import java.io.IOException;
import java.io.InputStream;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class UpdateManager extends BaseTheme {
	/**
	 * Volatile so the double-checked creation in getInstance publishes a fully built object to
	 * other threads.
	 */
	private static volatile UpdateManager instance = null;
	/**
	 * Fixed at construction; getInstance ignores its argument once an instance exists, so changing
	 * events needs resetInstance first.
	 */
	private long eventId;
	/**
	 * Volatile so isUpdating, called from another thread, sees the flag set or cleared by the
	 * worker.
	 */
	private volatile boolean updating;
	/**
	 * Shared between checkForUpdates and the two apply methods. It is null when no update is
	 * pending; otherwise slot 0 is the file message and slot 1 is the server message, and either
	 * may be null.
	 */
	private UpdateMessage[] updateMessages;

	public static UpdateManager getInstance(long goomeoEventId) {
		if (isNull(instance)) {
			synchronized (UpdateManager.class) {
				if (isNull(instance)) {
					instance = new UpdateManager(goomeoEventId);
				}
			}
		}

		return instance;
	}

	public UpdateManager(long goomeoEventId) {
		this.eventId = goomeoEventId;
		this.updating = false;
	}

	public UpdateMessage[] checkForUpdates(final boolean force) throws BadgeException {
		// A disabled event returns null, the same result as no update found.
		if (Application.getInstance().isUpdateDisabled(this.eventId)) {
			return null;
		}

		StreamRequester updateMessagesRequester = new StreamRequester();

		InputStream updateMessagesInputStream = null;
		try {
			// A request failure is logged and reported as no update; only a missing network
			// becomes a BadgeException.
			updateMessagesInputStream = updateMessagesRequester.request(this.eventId);
		} catch (RequestException e) {
			Timber.e(e, "RequesterException");
			return null;
		} catch (NoNetworkException e) {
			throw new BadgeException(Application.getInstance().getString(R.string.error_network_big), e);
		}
		
		Response response = null;
		try {
			// A ServerSyncException and non-network Retrofit errors leave response null, so only
			// the file message can signal an update.
			response = ServiceFactory.createEventV4Service(this.eventId)
					.isUpdated(Application.getInstance().getVersion(eventId), force);
		}
		catch(ServerSyncException e) {
			//OK 
		} catch (RetrofitError e) {
			if (e.isNetworkError()) {
				throw new BadgeException(Application.getInstance().getString(R.string.error_network_big), e);
			}
		}

		// Replaced only when the stream exists and mapping succeeds; otherwise this fresh object
		// goes through the checks below.
		UpdateMessage updateMessageFile = new UpdateMessage();
		if(updateMessagesInputStream != null) {
			try {
				final ContentMapper<UpdateMessage> mapper =
						(ContentMapper<UpdateMessage>) new MapperFactory().getMapper("json", MapperType.UPDATE, 0);
	
				updateMessageFile = mapper.map(updateMessagesInputStream, eventId);
			} catch (MappingException e) {
				Timber.e(e, "MapperException");
			}
		}

		UpdateMessage updateMessageServer = null;

		if (response != null && response.getBody() != null) {

			final UpdateMessageMapper parser = new UpdateMessageMapper(response.getBody().length(), eventId);

			try {
				// Any parse or read failure is logged and leaves updateMessageServer null.
				updateMessageServer = (UpdateMessage) parser.parse(response.getBody().in());
			} catch (MappingException ex) {
				Timber.e(ex, ex.getMessage());
			} catch (V4ServerException ex) {
				Timber.e(ex, "error while isupdated");
			} catch (IOException ex) {
				Timber.e(ex, "error while isupdated");
			}

		}

		boolean updateExists = false;
		this.updateMessages = new UpdateMessage[2];

		// The file message counts only with a non-empty file, message and size and an empty error.
		if(updateMessageFile != null
				&& !TextUtils.isEmpty(updateMessageFile.getFile())
				&& !TextUtils.isEmpty(updateMessageFile.getMessage())
				&& !TextUtils.isEmpty(updateMessageFile.getSize())
				&& TextUtils.isEmpty(updateMessageFile.getError())) {
			updateExists = true;
			this.updateMessages[0] = updateMessageFile;
		}

		if(updateMessageServer != null) {
			// The server message counts only when it reports not up to date.
			if(!updateMessageServer.isUpToDate()) {
				updateExists = true;
				this.updateMessages[1] = updateMessageServer;
			}
		}

		// Callers cannot tell this null apart from the disabled or request-failure cases above.
		if(!updateExists) {
			this.updateMessages = null;
		}

		return this.updateMessages;
	}
	
	public boolean applyUpdate(long eventId) throws MappingException,
			NoNetworkException {
		// Acts only on the server message in slot 1, and uses the eventId argument rather than the
		// field.
		if(this.updateMessages != null && this.updateMessages[1] != null) {
			// isUpdating reports true while the download and parse run. The flag is cleared before
			// returning and before rethrowing a network or mapping failure.
			this.updating = true;
			// Read before the download so the result can be compared with the version after
			// parsing.
			int version = Application.getInstance().getVersion(eventId);
			try {
			final Response response = ServiceFactory.createEventV4Service(eventId).getUpdate(version);

            if (response != null && response.getBody() != null && response.getBody().in() != null) {
                final EventParser parser =
                        new EventParser(response.getBody().length(), Application.getInstance().getDaoSession(eventId), eventId, true);

                parser.parse(response.getBody().in());
            }
			} catch(ServerSyncException e) {
				//OK 
			} catch (MappingException e) {
				this.updating = false;
				throw e;
			}
			 catch (RetrofitError e) {
                 // A non-network Retrofit error, like a ServerSyncException, falls through to the
                 // version check below.
                 if (e.isNetworkError()) {
                    this.updating = false;
                    throw new NoNetworkException(e);
                 }
             } catch (IOException e) {
                 // A failure reading the body is logged and also falls through.
                 Timber.e(e, "Cannot get the body");
             }
			
			this.updating = false;

			final int newVersion = Application.getInstance().getVersion(eventId);
			// For example, 5 before and 7 after gives true, 5 unchanged also gives true, and 0
			// both times gives false.
			return newVersion >= version && newVersion > 0;
		}
		return true;
	}

	/**
	 * Downloads the event file named in slot 0 and maps it with the theme builder; if slot 0 is
	 * empty it does nothing and returns true. A file that cannot be fetched returns false.
	 */
	public boolean fetchEventData(final long goomeoEventId) throws BadgeException, NoNetworkException {
		// Same pattern as applyUpdate, driven by the file message in slot 0.
		if (this.updateMessages != null && this.updateMessages[0] != null) {
			this.updating = true;
			// The stored init version is the baseline for the success test at the end.
			final int oldInitVersion = Application.getInstance().getInitVersion(goomeoEventId);
			HttpResponseBody response = null;
			final ThemeBuilder builder = new ThemeBuilder(Application.getInstance(), goomeoEventId);

			final FileRequester requester = new FileRequester();

			try {
				response = requester.request(goomeoEventId, this.updateMessages[0].getFile());
			} catch (RequestException e) {
				Timber.e(e, "RequesterException");
				this.updating = false;
				return false;
			} catch (NoNetworkException e) {
				this.updating = false;
				throw e;
			}

			int eventVersion;
			try {
				final ContentMapper<Integer> mapper =
						(ContentMapper<Integer>) new MapperFactory().getMapper("json", MapperType.EVENT, response.getContentLength());
				// The builder has to be attached before map is called so theme data found in the
				// file goes through it.
				mapper.setThemeBuilder(builder);
				eventVersion =
						mapper.map(response.getStream(), goomeoEventId, true, response.getContentLength());
			} catch (MappingException e) {
				Timber.e(e, "MapperException");
				this.updating = false;
				throw new BadgeException(Application.getInstance().getString(R.string.error_init_data), e);
			}

			// The stored version only ever rises. For example, stored 3 and mapped 4 saves 4 and
			// returns true; mapped 2 keeps 3 and returns false.
			if (eventVersion > oldInitVersion) {
				Application.getInstance().setInitVersion(goomeoEventId, eventVersion);
			}

			this.updating = false;

			return eventVersion >= oldInitVersion && eventVersion > 0;
		}
		return true;
	}


	public void clearUpdateError() {
		final SharedPreferences.Editor editor = Application.getInstance().getPreferences().edit();
		// hasUpdateError defaults to true when the key was never written, so an error is reported
		// until this runs once.
		editor.putBoolean("upnet_error", false);
		editor.apply();
	}

	public boolean hasUpdateError() {
		return Application.getInstance().getPreferences().getBoolean("upnet_error", true);
	}

	public boolean isUpdating() {
		return this.updating;
	}

	public static void resetInstance() {
		// Discards the pending update messages too; the next getInstance builds with whatever
		// event id it is given.
		UpdateManager.instance = null;
	}

	/**
	 * Expects a path ending in alsadex<id>.db, for example .../alsadex42.db registers
	 * event 42. Paths missing either marker and non-numeric ids are logged, and ids of zero or
	 * less are ignored.
	 */
	public static void setEventIdFromDatabase(SQLiteDatabase db) {
		final String path = db.getPath();

		if (!TextUtils.isEmpty(path)) {
			// lastIndexOf uses the final marker. For example, ".../alsadex/alsadex42.db-journal"
			// takes "42.db-journal", then cuts at ".db" to "42".
			int eventIdIndex = path.lastIndexOf("alsadex");
			if (eventIdIndex < 0) {
				Timber.w("Cannot find eventId for db %s", path);
			} else {
				String eventId = path.substring(eventIdIndex + "alsadex".length());
				eventIdIndex = eventId.lastIndexOf(".db");
				if (eventIdIndex < 0) {
					Timber.w("Cannot find eventId for db %s", eventId);
				} else {
					eventId = eventId.substring(0, eventIdIndex);
					try {
						final long eventIdNumber = Long.parseLong(eventId);
						// Zero or negative ids are dropped without a log entry, unlike the other
						// failures.
						if (eventIdNumber > 0) {
							Application.getInstance().registerEvent(eventIdNumber);
						}
					} catch (NumberFormatException e) {
						Timber.e(e, "NumberFormatException");
						Timber.w("Cannot find eventId for db %s", eventId);
					}
				}
			}
		}
	}

	public static void clearSessions(final long eventId) {
		final DaoSession source = Application.getInstance().getUpdateDaoSession(eventId);
		final DaoSession destination = Application.getInstance().getDaoSession(eventId);

		// Runs UpdateSessionTask inside a transaction on the update session, given the main
		// session as destination.
		source.runInTx(new UpdateSessionTask(destination, source));

		// Clears the main session's cached entities so later reads go back to the database.
		destination.clear();
	}

	public static void upgradeSchema(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only databases older than version 61 get these columns; newVersion is not consulted, and
		// later versions change nothing.
		if (oldVersion < 61) {
			db.execSQL("ALTER TABLE PLAN ADD COLUMN 'GEOLOC_TYPE' TEXT;");
			db.execSQL("ALTER TABLE LNS_SETTINGS ADD COLUMN 'DEFAULT_CAT' TEXT;");
			db.execSQL("ALTER TABLE PHOTOBOOTH ADD COLUMN 'SHARE_TEXT' TEXT;");
		}
	}
}
