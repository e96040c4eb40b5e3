/*
 * Logs in to an event with a badge code through the V3 requester, turns the JSON reply into the
 * user's own Encounter card, saves it and posts LoginSucceededEvent. A missing network, request
 * failure, a "ko" reply or an unparsable reply each post LoginErrorEvent with a message and a
 * numeric code and stop.
 */
package com.alsadex.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.alsadex.utils.JsonMapperProvider;
import com.alsadex.utils.NetworkUtils;
import com.alsadex.utils.StreamUtils;
import de.greenrobot.event.EventBus;
import com.alsadex.lns.EncounterStore;
import com.alsadex.models.Encounter;
import com.alsadex.requesters.v3.V3Service;
import com.alsadex.requesters.v3.V3Service.LoginResult;
import com.alsadex.requesters.v3.http.V3LoginRequester;
import com.alsadex.modules.analytics.Analytics;
import com.heidelberg.diabeteskongress.R;
import timber.log.Timber;

import java.io.InputStream;
import java.util.Date;

public class V3LoginService extends IntentService  {
  public V3LoginService() {
    // The worker thread is named after V3Service rather than this class.
    super(V3Service.class.getName());
  }

  public static void start(Context context, long eventId, String badge, String driver) {
    Intent intent = new Intent(context, V3LoginService.class);
    intent.putExtra("extra_event_id", eventId);
    intent.putExtra("extra_badge", badge);
    intent.putExtra("extra_driver", driver);
    context.startService(intent);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    long eventId = intent.getLongExtra("extra_event_id", 0);
    String badge = intent.getStringExtra("extra_badge");
    String driver = intent.getStringExtra("extra_driver");

    if (!NetworkUtils.isNetworkAvailable()) {
      // Code 1 is used only for this no-network case; request and parse failures use 2, and a
      // rejected login uses 0.
      EventBus.getDefault().post(new LoginErrorEvent(eventId, getString(R.string.err_no_connection), 1));
      return;
    }

    // Posted only after the network check, so the no-network error arrives without a preceding
    // start event.
    EventBus.getDefault().post(new LoginStartedEvent(eventId));

    InputStream inputStream;

    try {
      V3LoginRequester loginRequester = new V3LoginRequester();
      // The two null arguments are passed as they stand; the badge goes last.
      inputStream = loginRequester.login(eventId, driver, null, null, badge);
      if (inputStream == null) {
        // A null stream ends the request with no error or success event after LoginStartedEvent.
        return;
      }
    } catch (Exception e) {
      Timber.e(e, "Error occured while login in");
      EventBus.getDefault().post(new LoginErrorEvent(eventId, getString(R.string.error_unknown_try_later), 2));
      return;
    }

    String content = StreamUtils.readString(inputStream);
    // A body of exactly "ko" means the server rejected the badge; anything else is parsed as JSON.
    if ("ko".equals(content)) {
      EventBus.getDefault().post(new LoginErrorEvent(eventId, getString(R.string.error_auth), 0));
      return;
    }

    ObjectMapper mapper = JsonMapperProvider.getMapper();
    LoginResult result;
    try {
      result = mapper.readValue(content, LoginResult.class);
    } catch (Exception e) {
      Timber.e(e, "Exception parsing %s into V3Service.LoginResult class", content);
      EventBus.getDefault().post(new LoginErrorEvent(eventId, getString(R.string.error_unknown_try_later), 2));
      return;
    }

    // send analytics about login
    if ("badgev".equals(driver)) {
      Analytics.getInstance().trackEvent("account_code_visit", driver, null, null, badge);
    }

    Encounter encounter = EncounterStore.getInstance().getMyCard();
    // Reuses the existing own card if there is one, so its other fields survive; otherwise a new
    // card is flagged as the user's own.
    if (encounter == null) {
      encounter = new Encounter();
      encounter.setMyCarte(true);
    }
    encounter.setBadge(result.getEbadge());
    encounter.setCompany(result.getCompany());
    // A timestamp of 0 or less leaves the card's existing date unchanged.
    if (result.getTimestamp() > 0) {
      encounter.setDate(new Date(result.getTimestamp()));
    }
    encounter.setFirstname(result.getFirstname());
    encounter.setLastname(result.getLastname());
    encounter.setFunction(result.getPosition());
    encounter.setMail(result.getEmail());
    encounter.setPhone(result.getTel());
    encounter.setSite(result.getUrl());
    EncounterStore.getInstance().save(encounter, true);

    EventBus.getDefault().post(new LoginSucceededEvent(eventId, encounter));

  }
}
