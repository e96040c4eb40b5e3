package com.alsadex.lns;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;

import com.alsadex.Application;
import com.alsadex.common.ui.dialogs.BadgeDialog;
import com.alsadex.common.ui.dialogs.DialogCallback;
import com.alsadex.exceptions.BadgeException;
import com.alsadex.models.Encounter;
import com.alsadex.modules.badge.Badge;
import com.alsadex.modules.badge.lookup.BadgeCallback;
import com.alsadex.modules.badge.lookup.BadgeLookupTask;
import com.alsadex.modules.badge.lookup.ResultListener;
import com.alsadex.requesters.exceptions.NoNetworkException;
import com.alsadex.requesters.exceptions.RequestException;
import com.alsadex.requesters.v3.http.BadgeRequester;
import com.alsadex.utils.JsonMapperProvider;
import com.heidelberg.diabeteskongress.R;

import java.io.InputStream;

/**
 * The badge module: looks an attendee up by badge id at the badge service the current event's
 * content names (its Badge row: URL, method, the field the id is sent in and extra params).
 */
public class BadgeModule extends BaseModule {

    private static BadgeModule instance = null;

    public static BadgeModule getInstance() {
        if (needsNewInstance(instance)) {
            synchronized (BadgeModule.class) {
                if (needsNewInstance(instance)) {
                    instance = new BadgeModule();
                }
            }
        }
        return instance;
    }

    /** The module key of the badge home button. */
    public static String getModuleKey() {
        return "badge";
    }

    /**
     * The attendee the badge service answers for the id (JSON with lastname, firstname, mail,
     * phone and badge). Every failure ends in a BadgeException with a message to show.
     */
    public Badge findBadge(String badgeId) throws BadgeException {
        long eventId = Application.getInstance().getCurrentEventId();
        com.alsadex.models.Badge badge = Application.getInstance().getDaoSession(eventId).getBadgeDao().queryBuilder().limit(1).unique();
        try {
            InputStream stream = new BadgeRequester(badge).requestBadge(eventId, badgeId);
            return JsonMapperProvider.getMapper().readValue(stream, Badge.class);
        } catch (Exception e) {
            // requestBadge throws its checked exceptions undeclared.
            if (e instanceof BadgeException) {
                throw (BadgeException) e;
            }
            int message = e instanceof NoNetworkException ? R.string.error_network_small
                    : e instanceof RequestException ? R.string.badge_lookup_failed : R.string.error_unknown_try_later;
            throw new BadgeException(Application.getInstance().getString(message), e);
        }
    }

    /** The badge of the user's own card, or null before one was looked up. */
    public String getBadgeId() {
        final Encounter card = EncounterStore.getInstance().getMyCard();
        return card == null ? null : card.getBadge();
    }

    /**
     * Asks for a badge number (badgeId to start with), looks it up and opens the card it gives;
     * a failed lookup goes to the callback, on the UI thread.
     */
    public void fetchBadge(final FragmentActivity activity, String badgeId, final BadgeCallback<BadgeException> callback) {
        final BadgeDialog dialog = BadgeDialog.newInstance(activity.getString(R.string.badge_lookup), badgeId);
        dialog.setPositiveButton(activity.getString(R.string.ok), new DialogCallback() {
            @Override
            public void onClick(Dialog shown) {
                final BadgeLookupTask task = new BadgeLookupTask(activity, false);
                task.setErrorListener(new ResultListener<BadgeException>() {
                    @Override
                    public void onResult(final BadgeException error) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(error);
                            }
                        });
                    }
                });
                task.execute((Object[]) new String[] {String.valueOf(dialog.getInput())});
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "badge_dialog");
    }
}
