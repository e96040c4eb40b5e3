package com.alsadex.modules.basic;

import com.alsadex.Application;
import com.alsadex.common.tasks.BaseAsyncTask;
import com.alsadex.entities.Vote;
import com.alsadex.models.Statistic;
import com.alsadex.services.SendStatsService;
import com.alsadex.utils.JsonMapperProvider;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Casts a confirmed vote: it is kept as a "vote" statistic of the event, then the statistics are
 * sent (SendStatsService keeps it until the server has it).
 */
class VoteTask extends BaseAsyncTask<Vote, Void, Void> {

	private final GEMainActivity activity;

	VoteTask(GEMainActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Vote... votes) {
		final long eventId = activity.getEventId();
		for (Vote vote : votes) {
			ObjectNode data = JsonMapperProvider.getMapper().createObjectNode();
			data.put("id", vote.getId());
			data.put("title", vote.getTitle());
			Application.getInstance().getDaoSession(eventId).getStatisticDao().insert(new Statistic(null, "vote", data.toString()));
		}
		SendStatsService.start(activity, eventId);
		return null;
	}
}
