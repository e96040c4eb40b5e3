/*
 * Sends an event's statistics to the server as one JSON object whose "stats" array holds the
 * provider's statistics followed by those stored in the event's database. Stored statistics are
 * deleted after the send completes or ends in ServerSyncException; any other failure keeps them
 * for a later run.
 */
package com.alsadex.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.alsadex.Application;
import com.alsadex.exceptions.ServerSyncException;
import com.alsadex.utils.JsonMapperProvider;
import com.alsadex.models.Statistic;
import com.alsadex.modules.statistics.StatisticsProvider;
import timber.log.Timber;

import java.io.IOException;
import java.util.List;

/**
 * IntentService to send stats to server.
 */
public class SendStatsService extends IntentService {

  /**
   * Start the service to send stats.
   *
   * @param context
   *     Android Context.
   * @param eventId
   *     The event id used to send stats.
   */
  public static void start(Context context, long eventId) {
    Intent intent = new Intent(context, SendStatsService.class);
    intent.putExtra("event_id", eventId);
    context.startService(intent);
  }

  public SendStatsService() {
    super(SendStatsService.class.getName());
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // An absent extra reads as 0, which ends the request before anything is loaded or sent.
    long eventId = intent.getLongExtra("event_id", 0);


    if (eventId == 0) {
      return;
    }

    // Only these stored rows are deleted later; the provider's statistics go into the payload but
    // are never removed here.
    List<Statistic> statistics = Application.getInstance().getDaoSession(eventId).getStatisticDao().loadAll();

    List<Statistic> providerStatistics = StatisticsProvider.getInstance().getStatistics(this, eventId);

    ObjectMapper mapper = JsonMapperProvider.getMapper();
    ObjectNode rootNode = mapper.createObjectNode();
    ArrayNode stats = rootNode.putArray("stats");
    for (Statistic stat : providerStatistics) {
      addStatistic(mapper, stats, stat);
    }
    for (Statistic stat : statistics) {
      addStatistic(mapper, stats, stat);
    }

    boolean success = true;
    String jsonString = rootNode.toString();
    // A ServerSyncException leaves success true, so the stored statistics are deleted even though
    // the server rejected them.
    try {
      Timber.d("Sending stats: %s", jsonString);
      Application.getInstance().getV4Client(eventId).sendStats(jsonString);
    } catch (ServerSyncException e) {
      // the stored stats are still deleted
    } catch (Exception e) {
      Timber.w(e, "Cannot send stats %s", jsonString);
      success = false;
    }

    if (success) {
      // Deletes exactly the rows loaded before sending, so statistics stored during the send are
      // kept.
      Application.getInstance().getDaoSession(eventId).getStatisticDao().deleteInTx(statistics);
    }
  }

  /**
   * Adds one array entry with code, the current time as date and data parsed from the stored JSON
   * string; if parsing fails the entry is still added without a data field.
   */
  private void addStatistic(ObjectMapper mapper, ArrayNode stats, Statistic statistic) {
    ObjectNode m = stats.addObject();
    m.put("code", statistic.getCode());
    m.put("date", System.currentTimeMillis());
    try {
      m.put("data", mapper.readTree(statistic.getData()));
    } catch (IOException e) {
      Timber.e(e, "Cannot read JSON %s", statistic.getData());
    }
  }
}
