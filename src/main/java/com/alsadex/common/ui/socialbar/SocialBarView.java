/*
 * Binds a social bar panel to one entity of one event. The constructor looks up the views, routes
 * bar and share clicks to onClick, applies the theme and shows the stored like and check-in
 * counts. refresh asks the server through RefreshSocialService, and update replaces counts and
 * comments with the event it is given. setFlags picks which views show, and onClick either shares
 * or toggles the comments.
 */
package com.alsadex.common.ui.socialbar;

import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alsadex.Application;
import com.alsadex.common.events.social.ShareRequestEvent;
import com.alsadex.common.events.social.SocialUpdateEvent;
import com.alsadex.models.Comment;
import com.alsadex.models.LnsEntity;
import com.alsadex.services.social.RefreshSocialService;
import com.alsadex.theme.style.LnsAdapterFlags;
import com.alsadex.utils.PushRegistrar;
import com.devspark.appmsg.AppMsg;
import com.heidelberg.diabeteskongress.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The social bar of an entity's details, in the panel of layout lns_details_socialbar_layout: its
 * like, check-in and comment counts and a share button, as its module's flags ("like", "checkin",
 * "comment", "share") ask; a tap on the bar opens or closes the list of comments.
 */
public class SocialBarView implements View.OnClickListener {

    private final ActionBarActivity activity;
    private final ViewGroup panel;
    private final long eventId;
    private final String moduleId;
    private final String entityId;
    private final TextView likesView;
    private final TextView checkInsView;
    private final TextView commentsCountView;
    private final TextView shareView;
    private final ListView commentsView;
    /**
     * Holds one line per comment, author then text, and setComments refills it whole.
     */
    private final ArrayAdapter<String> commentsAdapter;

    /**
     * The panel must hold every socialbar id looked up below, since each view is used without a
     * null check.
     */
    public SocialBarView(ActionBarActivity activity, LnsAdapterFlags theme, View panel, long eventId,
                         String moduleId, String entityId) {
        this.activity = activity;
        this.panel = (ViewGroup) panel;
        this.eventId = eventId;
        this.moduleId = moduleId;
        this.entityId = entityId;
        likesView = (TextView) panel.findViewById(R.id.socialbar_likes);
        checkInsView = (TextView) panel.findViewById(R.id.socialbar_checkins);
        commentsCountView = (TextView) panel.findViewById(R.id.socialbar_comments_count);
        shareView = (TextView) panel.findViewById(R.id.socialbar_share);
        commentsView = (ListView) panel.findViewById(R.id.socialbar_comments);
        commentsAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        commentsView.setAdapter(commentsAdapter);
        panel.findViewById(R.id.socialbar_bar).setOnClickListener(this);
        shareView.setOnClickListener(this);
        applyTheme(theme, false);
        // Counts start from the stored entity. The comment list stays empty until setComments or
        // update fills it.
        showCounts();
    }

    /**
     * Expanded just means the comment list is visible, which onClick toggles and onPause resets.
     */
    public boolean isExpanded() {
        return commentsView.getVisibility() == View.VISIBLE;
    }

    /**
     * Only a key's presence counts, so a flag mapped to false still shows its view. Views without
     * a key are GONE and take no space.
     */
    public void setFlags(HashMap<String, Boolean> flags) {
        likesView.setVisibility(flags.containsKey("like") ? View.VISIBLE : View.GONE);
        checkInsView.setVisibility(flags.containsKey("checkin") ? View.VISIBLE : View.GONE);
        commentsCountView.setVisibility(flags.containsKey("comment") ? View.VISIBLE : View.GONE);
        shareView.setVisibility(flags.containsKey("share") ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilds the list whole and takes the count from its size, so both agree. A comment by
     * author A with text hi shows as "A: hi".
     */
    public void setComments(List<Comment> comments) {
        List<String> lines = new ArrayList<>();
        for (Comment comment : comments) {
            lines.add(comment.getAuthor() + ": " + comment.getText());
        }
        commentsAdapter.clear();
        commentsAdapter.addAll(lines);
        commentsCountView.setText(activity.getString(R.string.socialbar_comments, comments.size()));
    }

    public void applyTheme(LnsAdapterFlags theme, boolean lightTheme) {
        panel.setBackgroundColor(theme.getBackgroundColor());
        for (TextView view : new TextView[]{likesView, checkInsView, commentsCountView, shareView}) {
            view.setTextColor(theme.getTextColor());
        }
    }

    /** Shows the counts as stored. */
    public void onResume() {
        showCounts();
    }

    /** Closes the comments. */
    public void onPause() {
        // So a screen that comes back starts with the bar collapsed.
        commentsView.setVisibility(View.GONE);
    }

    /**
     * The event's ids are not compared with this bar's, so only updates for this entity should be
     * passed in.
     */
    public void update(SocialUpdateEvent event) {
        likesView.setText(activity.getString(R.string.socialbar_likes, event.likeCount));
        checkInsView.setText(activity.getString(R.string.socialbar_checkins, event.checkInCount));
        setComments(event.comments);
    }

    /** Shows a notice over the bar. */
    public void attachOverlay(AppMsg notice) {
        notice.setParent(panel);
        notice.show();
    }

    /** Asks the server for the current counts and comments (answered by a SocialUpdateEvent). */
    public void refresh() {
        RefreshSocialService.start(activity, eventId, moduleId, entityId);
    }

    @Override
    public void onClick(View v) {
        if (v == shareView) {
            // The entity is loaded at tap time from this event's session. Sharing starts before
            // the ShareRequestEvent is posted.
            LnsEntity entity = Application.getInstance().getDaoSession(eventId).getLnsEntityDao().load(entityId);
            PushRegistrar.share(activity, entity.getTitle());
            EventBus.getDefault().post(new ShareRequestEvent(eventId));
        } else {
            // Any other click comes from the bar itself, the only other view given this listener.
            commentsView.setVisibility(isExpanded() ? View.GONE : View.VISIBLE);
        }
    }

    private void showCounts() {
        LnsEntity entity = Application.getInstance().getDaoSession(eventId).getLnsEntityDao().load(entityId);
        // A missing entity leaves the texts as they are. A null count shows as 0, so an entity
        // with no stored likes gets the likes string formatted with 0.
        if (entity != null) {
            likesView.setText(activity.getString(R.string.socialbar_likes, entity.getLikeCount() == null ? 0 : entity.getLikeCount()));
            checkInsView.setText(activity.getString(R.string.socialbar_checkins, entity.getCheckInCount() == null ? 0 : entity.getCheckInCount()));
        }
    }
}
