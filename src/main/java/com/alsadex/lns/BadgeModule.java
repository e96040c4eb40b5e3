package com.alsadex.lns;

import com.alsadex.Application;
import com.alsadex.exceptions.BadgeException;
import com.alsadex.models.Badge;
import com.alsadex.modules.badge.Badge2;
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
    public Badge2 findBadge(String badgeId) throws BadgeException {
        long eventId = Application.getInstance().getEventId();
        Badge badge = Application.getInstance().getDaoSession(eventId).getBadgeDao().queryBuilder().limit(1).unique();
        try {
            InputStream stream = new BadgeRequester(badge).requestBadge(eventId, badgeId);
            return JsonMapperProvider.getMapper().readValue(stream, Badge2.class);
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
}
