package com.alsadex.modules.badge.lookup;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.alsadex.common.tasks.BaseAsyncTask;
import com.alsadex.common.ui.dialogs.LoadingDialog;
import com.alsadex.lns.BadgeModule;
import com.alsadex.lns.EncounterStore;
import com.alsadex.exceptions.BadgeException;
import com.alsadex.models.Encounter;
import com.alsadex.modules.badge.Badge;
import com.alsadex.modules.basic.GEMainActivity;
import com.heidelberg.diabeteskongress.R;

import java.util.Arrays;

/**
 * AsyncTask that looks up a badge, then saves an
 * encounter and dispatches it to the main Activity
 *
 */
public class BadgeLookupTask extends BaseAsyncTask {

    private DialogFragment loadingDialog;

    private FragmentActivity activity;

    private ResultListener<BadgeException> errorListener;

    private ResultListener<Void> successListener;

    private boolean stayInActivity;

    public BadgeLookupTask(FragmentActivity activity, boolean stayInActivity) {
        this.activity = activity;
        this.stayInActivity = stayInActivity;
    }

    public void setErrorListener(ResultListener<BadgeException> errorListener) {
        this.errorListener = errorListener;
    }

    public void setSuccessListener(ResultListener<Void> successListener) {
        this.successListener = successListener;
    }

    @Override
    protected void onPreExecute() {
        loadingDialog = LoadingDialog.newInstance(null, activity.getResources().getString(R.string.loading), false);
        loadingDialog.setCancelable(false);
        loadingDialog.show(activity.getSupportFragmentManager(), "loading_dialog");
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The task is executed with String arguments, whatever the array's runtime type. Only the
        // first value is used as the badge ID.
        return fetchBadge(Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object badge) {
        saveEncounter((Badge) badge);
    }

    /**
     * Fetch Badge by its ID
     *
     * @param badgeIds the task's arguments, the first the user's Badge ID
     * @return Badge, or null if it could not be fetched
     */
    protected Badge fetchBadge(String... badgeIds) {
        Badge badge = null;
        // Null or empty arguments yield null without notifying any listener, so onPostExecute only
        // dismisses the dialog.
        if (badgeIds != null && badgeIds.length != 0) {
            try {
                badge = BadgeModule.getInstance().findBadge(badgeIds[0]);
            } catch (BadgeException e) {
                // This runs on the background thread, and errorListener must be set before
                // execute.
                errorListener.onResult(e);
            } catch (Exception e) {
                // Other failures are only logged. The badge stays null, so no encounter is saved.
                e.printStackTrace();
            }
        }
        return badge;
    }

    /**
     * Save an Encounter relative to the Badge
     *
     * @param badge fetched Badge
     */
    protected void saveEncounter(Badge badge) {
        if (badge != null) {
            // The success listener runs on the main thread, before the encounter is saved. It must
            // be set when stayInActivity is true.
            if (stayInActivity) {
                successListener.onResult(null);
            }

            Encounter encounter = new Encounter();
            encounter.setMyCarte(true);
            encounter.setLastname(badge.getLastname());
            encounter.setFirstname(badge.getFirstname());
            encounter.setMail(badge.getMail());
            encounter.setPhone(badge.getPhone());
            encounter.setBadge(badge.getBadge());

            EncounterStore.getInstance().save(encounter, true);

            if (!stayInActivity) {
                Intent it = new Intent(activity, GEMainActivity.class);
                it.setAction("key_dispatch_badge");
                activity.startActivity(it);
            }

        }
        // The dialog is dismissed on every outcome, including a failed lookup.
        loadingDialog.dismiss();
    }


}
