package com.alsadex.lns;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alsadex.Application;
import com.alsadex.common.networking.NetworkingSession;
import com.alsadex.common.social.SocialPerson;
import com.alsadex.dao.EncounterDao;
import com.alsadex.models.Encounter;
import com.alsadex.requesters.exceptions.NoNetworkException;
import com.alsadex.requesters.exceptions.RequestException;
import com.alsadex.utils.JsonMapperProvider;
import com.alsadex.utils.NetworkUtils;
import com.heidelberg.diabeteskongress.R;

import java.io.IOException;
import java.util.List;

import timber.log.Timber;

/**
 * The networking module's store: the encounters (business cards) kept in the current event's
 * database, among them the user's own card (myCarte), and the user's networking profile in this
 * event (the person the card form saved, kept in the preferences, and whether they are connected).
 * How users may connect, skipping, the legal mention and the mail opt-in are the app's settings
 * (networking_* resources).
 */
public class EncounterStore extends BaseModule {

    private static EncounterStore instance = null;

    public static EncounterStore getInstance() {
        if (needsNewInstance(instance)) {
            synchronized (EncounterStore.class) {
                if (needsNewInstance(instance)) {
                    instance = new EncounterStore();
                }
            }
        }
        return instance;
    }

    /** The module key of the networking home button. */
    public static String getModuleKey() {
        return "networking";
    }

    private EncounterDao getDao() {
        return Application.getInstance().getCurrentDaoSession().getEncounterDao();
    }

    /** The user's own card, or null when none is kept. */
    public Encounter getMyCard() {
        List<Encounter> cards = getDao().queryBuilder().where(EncounterDao.Properties.MyCarte.eq(true)).limit(1).list();
        return cards.isEmpty() ? null : cards.get(0);
    }

    /**
     * Keeps the encounter. replaceMyCard is set for an own card a badge login or lookup brings:
     * it takes the place of the own card kept, so the user keeps one card.
     */
    public void save(Encounter encounter, boolean replaceMyCard) {
        if (replaceMyCard && encounter.getId() == null) {
            Encounter kept = getMyCard();
            if (kept != null) {
                encounter.setId(kept.getId());
            }
        }
        getDao().insertOrReplace(encounter);
    }

    /** Every card kept, the own card first, then by last and first name. */
    public List<Encounter> getEncounters() {
        return getDao().queryBuilder().orderDesc(EncounterDao.Properties.MyCarte)
                .orderAsc(EncounterDao.Properties.Lastname, EncounterDao.Properties.Firstname).list();
    }

    /** The codes of the ways to connect offered (tw, fb, ln, card, guest, xing, badge, badgev). */
    public String[] getConnectionTypes() {
        return Application.getInstance().getResources().getStringArray(R.array.networking_connection_types);
    }

    public boolean isSkipAllowed() {
        return Application.getInstance().getResources().getBoolean(R.bool.networking_skip_allowed);
    }

    public boolean isMailOptInDefault() {
        return Application.getInstance().getResources().getBoolean(R.bool.networking_mail_optin_default);
    }

    public boolean hasLegalMention() {
        return !TextUtils.isEmpty(getLegalText());
    }

    public String getLegalText() {
        return Application.getInstance().getString(R.string.networking_legal_text);
    }

    public String getMailOptInText() {
        return Application.getInstance().getString(R.string.networking_mail_optin_text);
    }

    public boolean hasSavedPerson() {
        return getSavedPerson() != null;
    }

    /** The person the card form saved in this event, or null. */
    public SocialPerson getSavedPerson() {
        String json = preferences().getString(key("networking_person_"), null);
        try {
            return json == null ? null : JsonMapperProvider.getMapper().readValue(json, SocialPerson.class);
        } catch (IOException e) {
            Timber.e(e, "Cannot read the networking profile");
            return null;
        }
    }

    public void saveSocialPerson(SocialPerson person) {
        try {
            preferences().edit().putString(key("networking_person_"), JsonMapperProvider.getMapper().writeValueAsString(person)).apply();
        } catch (IOException e) {
            Timber.e(e, "Cannot keep the networking profile");
        }
    }

    /** Starts again without a profile (a guest): the user is asked to connect next time. */
    public void resetSession() {
        preferences().edit().remove(key("networking_person_")).apply();
        setLoginRequired(true);
    }

    public void setLoginRequired(boolean loginRequired) {
        preferences().edit().putBoolean(key("networking_login_required_"), loginRequired).apply();
    }

    /** Whether the user has connected to the networking module in this event. */
    public boolean isConnected() {
        return !preferences().getBoolean(key("networking_login_required_"), true);
    }

    /** The session the saved profile opens (made with the card form), or null without a profile. */
    public NetworkingSession getNetworkingSession() {
        return hasSavedPerson() ? new NetworkingSession("card") : null;
    }

    /** Connects the user with that session; it needs a network, as the networking pages do. */
    public void connect(NetworkingSession session) throws RequestException, NoNetworkException {
        if (!NetworkUtils.isNetworkAvailable()) {
            throw new NoNetworkException("No network to connect to networking with " + session.getConnection());
        }
        setLoginRequired(false);
    }

    /** Whether the saved profile lacks what the card form requires: names, and a phone or a mail. */
    public boolean isProfileIncomplete() {
        SocialPerson person = getSavedPerson();
        return person == null || TextUtils.isEmpty(person.getFirstname()) || TextUtils.isEmpty(person.getLastname())
                || (TextUtils.isEmpty(person.getPhone()) && TextUtils.isEmpty(person.getMail()));
    }

    private static SharedPreferences preferences() {
        return Application.getInstance().getPreferences();
    }

    private static String key(String prefix) {
        return prefix + Application.getInstance().getCurrentEventId();
    }
}
