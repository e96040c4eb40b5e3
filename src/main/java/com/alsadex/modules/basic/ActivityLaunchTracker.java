/*
 * Keeps the analytics session of the event being viewed open while activities start and stop, and
 * closes it after a quiet period. onActivityStarted cancels any pending expiry, opens a session if
 * none is open, and on a change of event reports an exit for the previous one. scheduleExpiry
 * posts a delayed runnable that ends the session, reports the exit and flushes analytics; the next
 * start after that may relaunch the splash screen. Both methods share the handler, pendingRunnable
 * and the session fields.
 */
package com.alsadex.modules.basic;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.alsadex.Application;
import com.alsadex.controllers.EventInfoLoader;
import com.alsadex.models.InfoEvent;
import com.alsadex.modules.analytics.Analytics;
import com.alsadex.modules.analytics.tracking.AnalyticsTracker;
import com.alsadex.modules.start.splash.SplashActivity;
import com.alsadex.services.UploadTaskService;
import timber.log.Timber;

/**
 * Tracker of activity launches: records the session time of an event and shows the splash
 * screen again when the event is resumed after the expiry delay.
 */
public class ActivityLaunchTracker {

	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that creates
	 * the tracker, and the expiry runnable runs on that thread.
	 */
	private Handler handler;

	/**
	 * Zero means no session is open; the expiry runnable resets it to zero.
	 */
	long startTimeMillis;

	Long currentEventId;

	/**
	 * Set only by the expiry runnable; the next start clears it, and only that start can relaunch
	 * the splash.
	 */
	boolean expired;

	public ActivityLaunchTracker() {
		handler = new Handler();
		startTimeMillis = 0L;
		currentEventId = null;
		expired = false;
	}

	public void onActivityStarted(final long eventId, final boolean fromNfc, final boolean checkSplash) {
		if (currentEventId == null) {
			currentEventId = eventId;
		} else if (currentEventId != eventId) {
			// A different event closes the previous one and starts a fresh session time for the
			// new one.
			releaseEvent(currentEventId);
			startTimeMillis = System.currentTimeMillis();
			currentEventId = eventId;
		}

		// A start before the delay has passed cancels the pending expiry, so the open session
		// simply continues.
		if (pendingRunnable != null) {
			handler.removeCallbacks(pendingRunnable);
		}
		if (startTimeMillis == 0L) {
			startTimeMillis = System.currentTimeMillis();
		}


		if (expired) {
			expired = false;
			if (checkSplash) {
                // get sponsor details
                EventInfoLoader eventInfoLoader = new EventInfoLoader(eventId);
                InfoEvent infoEvent = eventInfoLoader.getEvent();
                if (infoEvent != null) {
                    boolean shouldShowSplash = false;
                    // Sponsor reload needs an existing sponsor; otherwise the splash needs
                    // spreload plus a non-empty image. Never shown for NFC launches.
                    if (Boolean.TRUE.equals(infoEvent.getSplashSponsorReload())) {
                        if (eventInfoLoader.getSponsor() != null) {
                            shouldShowSplash = true;
                        }
                    } else if (Boolean.TRUE.equals(infoEvent.getSpreload()) && !TextUtils.isEmpty(infoEvent.getSpimg())) {
                        shouldShowSplash = true;
                    }
                    if (shouldShowSplash && !fromNfc) {
                        Context appContext = Application.getInstance();
                        Intent launchIntent = new Intent(appContext, SplashActivity.class);
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        launchIntent.putExtra("key_restart_splash", true);
                        launchIntent.putExtra("key_first", false);
                        launchIntent.putExtra("key_event_id", eventId);
                        appContext.startActivity(launchIntent);
                    }
                }
			}
		}


		Timber.d("Activitées lancées (increment)");

	}


	private Runnable pendingRunnable;

	public void scheduleExpiry(final long eventId) {
		if (pendingRunnable != null) {
			handler.removeCallbacks(pendingRunnable);
		}
		// Keeping the runnable in pendingRunnable lets a later start or a later schedule remove
		// it. For example, with the session started at 10000 ms and the runnable run at 25000 ms,
		// a 15000 ms session is tracked.
		handler.postDelayed(pendingRunnable = new Runnable() {

			@Override
			public void run() {
				expired = true;
				UploadTaskService.start(Application.getInstance());
				Application.getInstance().setActive(false);
				if (startTimeMillis != 0L) {
					long sessionEndTime = System.currentTimeMillis();
					if (sessionEndTime - startTimeMillis > 0) {
						Analytics.getInstance().trackSession(eventId, startTimeMillis, sessionEndTime);
					}
				}
				startTimeMillis = 0;

				releaseEvent(currentEventId);

				AnalyticsTracker.getInstance(Application.getInstance()).flush();
			}

		}, 3000);
	}

	final void releaseEvent(final long eventId) {
		Analytics.getInstance().trackEventExit(eventId);
	}

}
