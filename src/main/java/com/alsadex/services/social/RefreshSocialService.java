/*
 * Fetches one entity's likes, check-ins and comments through the event's v4 client on the
 * IntentService worker thread, writes the counts and the comment list into the event's database in
 * one transaction, then posts a SocialUpdateEvent carrying the same values. Callers go through
 * start, which packs the ids into the intent extras that onHandleIntent reads back. A network or
 * parse failure is only logged: nothing is posted, and because fetching and parsing finish before
 * the transaction opens, the stored rows stay as they were.
 */
package com.alsadex.services.social;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.alsadex.Application;
import com.alsadex.common.events.social.SocialUpdateEvent;
import com.alsadex.dao.CommentDao;
import com.alsadex.dao.DaoSession;
import com.alsadex.models.Comment;
import com.alsadex.models.LnsEntity;
import com.alsadex.utils.JsonMapperProvider;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import retrofit.RetrofitError;
import timber.log.Timber;

/**
 * Fetches the likes, check-ins and comments of an entity (its social bar), stores them in the
 * event's database (the entity's counts, its comments replaced) and posts a SocialUpdateEvent.
 */
public class RefreshSocialService extends IntentService {

    private static final String KEY_EVENT_ID = "key_event_id";
    private static final String KEY_MODULE_ID = "key_module_id";
    private static final String KEY_ENTITY_ID = "key_entity_id";

    public static void start(Context context, long eventId, String moduleId, String entityId) {
        Intent intent = new Intent(context, RefreshSocialService.class);
        intent.putExtra(KEY_EVENT_ID, eventId);
        intent.putExtra(KEY_MODULE_ID, moduleId);
        intent.putExtra(KEY_ENTITY_ID, entityId);
        context.startService(intent);
    }

    public RefreshSocialService() {
        super(RefreshSocialService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing event id reads as 0 and a missing entity id as null, and either one ends the
        // work with nothing fetched; moduleId is passed on unchecked.
        final long eventId = intent.getLongExtra(KEY_EVENT_ID, 0);
        final String moduleId = intent.getStringExtra(KEY_MODULE_ID);
        final String entityId = intent.getStringExtra(KEY_ENTITY_ID);
        if (eventId == 0 || entityId == null) {
            return;
        }

        try {
            JsonNode social = Application.getInstance().getV4Client(eventId).getSocial(moduleId, entityId);
            // path and asInt give 0 when a count is absent, so a reply without likeCount stores 0
            // instead of failing.
            final int likeCount = social.path("likeCount").asInt();
            final int checkInCount = social.path("checkInCount").asInt();
            final List<Comment> comments = new ArrayList<>();
            for (JsonNode node : social.path("comments")) {
                Comment comment = JsonMapperProvider.getMapper().treeToValue(node, Comment.class);
                // The entity's comments are replaced as a whole, so the rows take ids of their own.
                comment.setId(null);
                // The entity id stamped here is what the delete in the transaction matches on.
                comment.setIdLnsEntity(entityId);
                comments.add(comment);
            }

            final DaoSession session = Application.getInstance().getDaoSession(eventId);
            session.runInTx(new Runnable() {
                @Override
                public void run() {
                    // An entity that is not stored locally gets no counts, but its comments are
                    // still replaced.
                    LnsEntity entity = session.getLnsEntityDao().load(entityId);
                    if (entity != null) {
                        entity.setLikeCount(likeCount);
                        entity.setCheckInCount(checkInCount);
                        entity.update();
                    }
                    // Deleting and inserting in one transaction leaves either the old set or the
                    // new one; this delete does not detach Comment objects already loaded in the
                    // session.
                    session.getCommentDao().queryBuilder().where(CommentDao.Properties.IdLnsEntity.eq(entityId))
                            .buildDelete().executeDeleteWithoutDetachingEntities();
                    session.getCommentDao().insertInTx(comments);
                }
            });
            // Posted only after the transaction, so subscribers that read the database see the new
            // rows.
            EventBus.getDefault().post(new SocialUpdateEvent(eventId, moduleId, entityId, likeCount, checkInCount, comments));
        } catch (RetrofitError e) {
            Timber.w(e, "Cannot refresh the social bar of %s", entityId);
        } catch (IOException e) {
            Timber.w(e, "Cannot read the social bar of %s", entityId);
        }
    }
}
