/*
 * Downloads an event's adverts, parses them into local storage and posts AdvertsUpdatedEvent
 * telling whether the number of stored adverts grew. Failures are logged or ignored and still
 * produce the event with false.
 */
package com.alsadex.services;

import android.app.IntentService;
import android.content.Intent;

import com.alsadex.Application;
import com.alsadex.common.events.advert.AdvertsUpdatedEvent;
import de.greenrobot.event.EventBus;
import com.alsadex.mappers.core.MapperFactory;
import com.alsadex.mappers.core.MapperType;
import com.alsadex.mappers.exception.MappingException;
import com.alsadex.requesters.exceptions.NoNetworkException;
import com.alsadex.requesters.v3.http.V3AdvertsRequester;
import timber.log.Timber;

import java.io.InputStream;

public class UpdateAdvertsService extends IntentService {

  public UpdateAdvertsService() {
    super(UpdateAdvertsService.class.getName());
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // The long extra is narrowed to int; a missing extra or a non-positive id stops here without
    // posting any event.
    int eventId = (int) intent.getLongExtra("key_event_id", 0);

    if (eventId <= 0) {
      // abort
      return;
    }

    Timber.d("UpdateAdvertsService started with event " + eventId);
    V3AdvertsRequester advertsRequester = new V3AdvertsRequester();
    boolean isUpdated = false;

    try {
      // The count is taken before parsing so growth can be measured: 10 before and 12 after gives
      // true, while 10 before and 10 after gives false even if contents changed.
      int before = Application.getInstance().getAdvertsCount(eventId);
      InputStream stream = advertsRequester.getAdverts(eventId);
      new MapperFactory().create("json", MapperType.ADVERTS, 0).parse(stream, eventId, true);
      isUpdated = (Application.getInstance().getAdvertsCount(eventId) > before);
    } catch (NoNetworkException ignored) {
    } catch (MappingException e) {
      Timber.e(e, "MapperException while parsing updates for event %d", eventId);
    } catch (Exception e) {
      Timber.w(e, e.getMessage());
    }

    Timber.d("UpdateAdvertsService ended with event " + eventId);
    // Posted on every path past the id check, with false after any caught exception.
    EventBus.getDefault().post(new AdvertsUpdatedEvent(eventId, isUpdated));
  }
}
