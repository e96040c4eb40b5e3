/*
 * Runs the first-time initialisation or a later update for one event on a worker thread owned by
 * MultipleInitUpdateIntentService. In init mode it clears the event's content, syncs it, then
 * fetches its design, clears again on failure and posts a DesignEvent either way. In update mode
 * it marks the event stale, reloads it, applies the update and fetches event data, and it marks
 * the event up to date and posts InitSucceededEvent only on success. Every path ends with
 * service.finishTask(eventId); the missing-token branches call it themselves before returning
 * early.
 */
package com.alsadex.services;

import com.alsadex.Application;
import com.alsadex.auth.AuthAccounts;
import com.alsadex.exceptions.BadgeException;
import com.alsadex.exceptions.ExpiredTokenException;
import com.alsadex.exceptions.MissingTokenException;
import com.alsadex.exceptions.ServerSyncException;
import com.alsadex.common.events.design.DesignEvent;
import com.alsadex.common.events.init.InitStartedEvent;
import com.alsadex.common.events.init.InitSucceededEvent;
import de.greenrobot.event.EventBus;
import com.alsadex.mappers.exception.V4ServerException;
import com.alsadex.requesters.exceptions.NoNetworkException;
import com.alsadex.update.ContentSyncManager;
import com.alsadex.update.UpdateManager;
import com.heidelberg.diabeteskongress.R;
import timber.log.Timber;

import retrofit.RetrofitError;

class InitUpdateRunnable implements Runnable {

  /**
   * Owning service, used for strings, token handling and reporting that this event's task is
   * finished.
   */
  final MultipleInitUpdateIntentService service;
  private long eventId;
  /**
   * True selects the clear-and-initialise path; false selects the incremental update path.
   */
  private boolean init;

  public InitUpdateRunnable(MultipleInitUpdateIntentService service, long eventId, boolean init) {
    this.service = service;
    this.eventId = eventId;
    this.init = init;
  }

  @Override
  public void run() {
    Timber.d("Init for event " + eventId + " running");
    boolean success = false;

    // Fetched up front so an expired token can be invalidated in either branch before the single
    // retry.
    String token = AuthAccounts.getAuthToken(service, eventId);
    if (init) {
      EventBus.getDefault().post(new InitStartedEvent(eventId, false, 0));

      String msg = null;

      try {
        ContentSyncManager.getInstance().clearEvent(eventId);
        // Set before initEvent, so a swallowed V4ServerException or ServerSyncException leaves
        // success true and the design step still runs.
        success = true;

        try {
          ContentSyncManager.getInstance().initEvent(eventId);
          success = true;
        } catch (V4ServerException ignored) {
        } catch (ServerSyncException ignored) {
        } catch (RetrofitError e) {
          // only a 4xx server error lets the init go on
          if (e.getResponse() == null || e.getResponse().getStatus() < 400 ||
              e.getResponse().getStatus() >= 500) {
            // For example, a 404 keeps success true, while a 503 or a response-less failure turns
            // it false and skips initDesign.
            success = false;
          }
          if (e.isNetworkError() && e.getResponse() == null) {
            msg = service.getString(R.string.error_network_small);
          }
        } catch (MissingTokenException e) {
          // The early return skips the finishTask call at the end of run, so it is called here
          // instead.
          service.handleMissingToken(eventId, init);
          service.finishTask(eventId);
          return;
        } catch (ExpiredTokenException e) {
          // After invalidating the token, initEvent is retried once; if the retry throws, the
          // outer catches mark the init as failed.
          AuthAccounts.invalidateAuthToken(service, token);
          ContentSyncManager.getInstance().initEvent(eventId);
          success = true;
        }


        if (success) {
          success = ContentSyncManager.getInstance().initDesign(eventId);
        }
      } catch (BadgeException e) {
        msg = e.getMessage();
        success = false;
      } catch (NoNetworkException e) {
        msg = service.getString(R.string.error_network_small);
        success = false;
      } catch (Exception e) {
        success = false;
      }

      // A failed init clears the event again, so partially synced content is not kept.
      if (!success) {
        ContentSyncManager.getInstance().clearEvent(eventId);
      }

      // Posted on success and failure alike; msg stays null unless a badge error or a network
      // failure supplied one.
      EventBus.getDefault().post(new DesignEvent(eventId, success, msg, false));
    } else {
      try {
        // The event is marked stale first, so only a fully successful update at the end restores
        // the up-to-date flag.
        Application.getInstance().setEventUpToDate(eventId, false);

        Application.getInstance().loadEvent(eventId);

        try {
          success = UpdateManager.getInstance(eventId).applyUpdate(eventId);
        } catch (ExpiredTokenException e) {
          AuthAccounts.invalidateAuthToken(service, token);
          // One retry after invalidating the expired token; a second exception falls through to
          // the outer catches.
          success = UpdateManager.getInstance(eventId).applyUpdate(eventId);
        } catch (MissingTokenException e) {
          service.handleMissingToken(eventId, init);
          service.finishTask(eventId);
          return;
        } catch (RetrofitError e) {
          // 4xx server error
          success = (e.getResponse() != null
              && e.getResponse().getStatus() >= 400
              && e.getResponse().getStatus() < 500);
        } catch (V4ServerException e) {
        } catch (ServerSyncException e) {
        }

        if (success) {
          // Event data is fetched only after the update was applied or its failure was tolerated.
          success = UpdateManager.getInstance(eventId).fetchEventData(eventId);
        }
      } catch (BadgeException e) {
        success = false;

      } catch (NoNetworkException e) {
        success = false;
      } catch (Exception e) {
        success = false;
      }

      // No event is posted on failure, and the up-to-date flag stays false from the first step.
      if (success) {
        Application.getInstance().setEventUpToDate(eventId, true);
        EventBus.getDefault().post(new InitSucceededEvent(eventId));
      }
    }
    Timber.d((init ? "Init " : "Update ") + (success ? "SUCCEEDED" : "FAILED") + " with id " + eventId);
    service.finishTask(eventId);
  }
}
