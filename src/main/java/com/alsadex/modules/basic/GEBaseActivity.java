/*
 * Base activity that picks a light or dark theme from the contrast of the action bar colors, ties
 * a session to the resume/pause cycle and listens on the EventBus only while resumed. Message
 * events become AppMsg notices placed under the action bar. Sticky and reset account events sign
 * in through AuthAccounts on a background thread; an intent stored in pendingIntent is started as
 * a service once onAccountReady fires or a request-code-100 result comes back OK, and auth errors
 * or cancellation drop it. Error dialogs and toasts are posted to the main looper, so they can be
 * requested from any thread.
 */
package com.alsadex.modules.basic;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alsadex.Application;
import com.alsadex.auth.AccountCallback;
import com.alsadex.auth.AuthAccounts;
import com.alsadex.common.events.account.PendingIntentEvent;
import com.alsadex.common.events.account.ResetAccountEvent;
import com.alsadex.common.events.account.StickyEvent;
import com.alsadex.common.events.errors.ErrorMessageEvent;
import com.alsadex.common.events.messages.InfoMessageEvent;
import com.alsadex.common.events.messages.WarningMessageEvent;
import com.alsadex.common.ui.dialogs.ExceptionDialog;
import com.alsadex.lns.BaseModule;
import com.alsadex.exceptions.BadgeException;
import de.greenrobot.event.EventBus;
import com.alsadex.modules.start.splash.SplashActivity;
import com.alsadex.ui.GEDesignActivity;
import com.alsadex.utils.ColorParser;
import com.alsadex.utils.DeviceUtils;
import com.alsadex.utils.Notifier;
import com.devspark.appmsg.AppMsg;
import com.heidelberg.diabeteskongress.R;

import java.lang.reflect.Field;
import timber.log.Timber;

/**
 * Extend this activity if you want to have
 * theme features and show alerts
 */
public class GEBaseActivity extends GEDesignActivity implements AccountCallback {

    /**
     * Set only in getThemeId; until that runs, chooseByTheme and isLightTheme report the dark
     * theme because the field defaults to false.
     */
    private boolean lightTheme;

    /**
     * Written both by the main-thread PendingIntentEvent handler and the background StickyEvent
     * handler, and cleared after it is started or when sign-in fails or is cancelled.
     */
    private Intent pendingIntent;

    /**
     * True when the platform needs no override, otherwise whether the reflective override in
     * forceOverflowMenu succeeded.
     */
    private boolean forceOverflow;

    @Override
    @TargetApi(14)
    protected void initContent(Bundle savedInstanceState) {
        // API 11 to 13 always counts as forced; API 14 and up counts as forced only without a
        // hardware menu key. API 10 and below, or a device with a menu key, falls to the
        // reflection path. The short-circuit keeps hasPermanentMenuKey, an API 14 call, off older
        // devices.
        if (Build.VERSION.SDK_INT > 10 && (Build.VERSION.SDK_INT < 14 || !ViewConfiguration.get(this).hasPermanentMenuKey())) {
            forceOverflow = true;
        } else {
            forceOverflow = forceOverflowMenu();
        }
    }

    @Override
    protected int getThemeId() {
        // Cached so that chooseByTheme and isLightTheme agree with the theme actually applied.
        lightTheme = isLightActionBar();
        return lightTheme ? getLightThemeResource() : getDarkThemeResource();
    }

    protected int getLightThemeResource() {
        return R.style.GoomeoThemeLight;
    }

    protected int getDarkThemeResource() {
        return R.style.GoomeoTheme;
    }


    @Override
    public LayoutInflater getLayoutInflater() {
        return super.getLayoutInflater();
    }

    protected boolean isLightActionBar() {
        // Compares the action bar text color reference against its background color reference.
        return ColorParser.isLightContrast(getResources().getColor(R.color.ge_actionbar_text_color_reference), getResources().getColor(R.color.ge_actionbar_background_color_reference));
    }


    public int chooseByTheme(int forDarkTheme, int forLightTheme) {
        return !lightTheme ? forDarkTheme : forLightTheme;
    }

    public boolean isLightTheme() {
        return lightTheme;
    }

    /**
     * Force overflow menu for all Devices
     *
     * @return true if the menu key flag could be overridden
     */
    protected boolean forceOverflowMenu() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // The field is static, so setBoolean ignores config and changes what every
            // ViewConfiguration reports. Any Throwable, such as NoSuchFieldException, is logged
            // and leads to false.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
                return true;
            }
        } catch (Throwable e) {
            Timber.w(e, "Failed to force overflow menu");
        }
        return false;
    }

    @Override
    protected void onPause() {
        // Unregistering before super.onPause and registering after super.onResume limits event
        // delivery to the resumed state and keeps each register matched by one unregister.
        EventBus.getDefault().unregister(this);
        super.onPause();
        // Expiry is scheduled for this activity's event id; startSession in onResume opens it
        // again.
        releaseSession();
    }

    @Override
    protected void onResume() {
        startSession();
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Only a finishing activity marks the application inactive, not one destroyed for a
        // configuration change.
        if (isFinishing())
            Application.getInstance().setActive(false);
        super.onDestroy();
    }

    /**
     * Show the exception as a dialog (type 0) or a toast (type 1)
     */
    public void onBadgeException(BadgeException e) {
        // Types other than 0 and 1 show nothing.
        switch (e.getType()) {
            case 0:
                showError(e.getTitle(), e.getMessage());
                break;
            case 1:
                showToast(e.getMessage());
                break;
        }
    }

    /**
     * Close Activity Session
     */
    protected void releaseSession() {
        Application.getInstance().getSession().scheduleExpiry(getEventId());
    }

    /**
     * Open New Activity Session
     */
    protected void startSession() {
        boolean fromIcon = this instanceof SplashActivity;
        boolean fromNfc = getIntent().getBooleanExtra("key_nfc", false);
        boolean fromScheme = getIntent().getData() != null;
        // The last argument is true only when the activity is neither the splash screen, nor
        // started with the key_nfc extra, nor opened with a data URI; the non-short-circuit &
        // gives the same result here as &&.
        Application.getInstance().getSession().onActivityStarted(getEventId(), getIntent().getBooleanExtra("key_nfc", false), !fromIcon & !fromNfc & !fromScheme);
    }

    /**
     * Show Error Dialog
     */
    public void showError(final String title, final String message) {
        final FragmentManager fm = getSupportFragmentManager();
        final ExceptionDialog d = ExceptionDialog.newInstance(title, message);

        // Posting to the main looper lets background callers show the dialog; an
        // IllegalStateException from a saved state is swallowed, so that error is lost.
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            public void run() {
                try {
                    d.show(fm, "error");
                } catch (IllegalStateException e) {
                    // The dialog can't be shown once the activity state is saved
                }
            }
        });

    }

    /**
     * Show Toast
     *
     * @param message text to show
     */
    public void showToast(final String message) {
        final Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(GEBaseActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Hide keyboard
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's application window token identifies the window whose soft keyboard is
        // hidden.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0);
    }

    /**
     * @return Event Id
     */
    @Override
    public long getEventId() {
        // Falls back to the application's current event id both when there is no intent and when
        // the intent lacks key_event_id.
        return getIntent() == null ? Application.getInstance().getCurrentEventId() : getIntent().getLongExtra("key_event_id", Application.getInstance().getCurrentEventId());
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AppMsg createNotice(CharSequence text, AppMsg.Style style) {
        final AppMsg notice = AppMsg.makeText(this, text, style);

        // Place the notice below the action bar unless it is an overlay-less custom one
        boolean customActionBar = !(DeviceUtils.usesOverlayActionBar() && !getWindow().hasFeature(Window.FEATURE_ACTION_BAR_OVERLAY));
        if (customActionBar) {
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The top margin of one material action bar height keeps the notice from covering the
            // bar.
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
            notice.setLayoutParams(params);
        }
        return notice;
    }

    public void onEventMainThread(ErrorMessageEvent event) {
        Notifier.show(createNotice(event.message, AppMsg.STYLE_ALERT));
    }

    public void onEventMainThread(InfoMessageEvent event) {
        Notifier.show(createNotice(event.message, AppMsg.STYLE_INFO));
    }

    public void onEventMainThread(WarningMessageEvent event) {
        // Warnings are shown with the confirm style.
        Notifier.show(createNotice(event.message, AppMsg.STYLE_CONFIRM));
    }

    public void onEventMainThread(PendingIntentEvent event) {
        // A newer event replaces any intent still waiting.
        pendingIntent = event.getIntent();
    }

    /**
     * This runs on a background thread. The stored intent is started later by startPendingIntent, once the
     * account is ready or an activity result arrives.
     */
    public void onEventBackgroundThread(StickyEvent event) {
        this.pendingIntent = event.getIntent();
        // Options combine this activity's event id with the event's own id, and this activity
        // receives the sign-in callbacks.
        AuthAccounts.signIn(this, BaseModule.buildAuthOptions(getEventId(), event.getEventId()), this);
    }

    public void onEventBackgroundThread(ResetAccountEvent event) {
        long eventId = getEventId();
        // The stored account for the current event is cleared first, so sign-in creates a fresh
        // one using the same id for both options.
        AuthAccounts.clearAccount(eventId);
        AuthAccounts.signIn(this, BaseModule.buildAuthOptions(eventId, eventId), this);
    }

    @Override
    public void onAccountReady(Account account) {
        startPendingIntent();
    }

    @Override
    public void onAuthError() {
        pendingIntent = null;
        Notifier.show(createNotice("Account creation error", AppMsg.STYLE_ALERT));
    }

    @Override
    public void onAuthCancelled() {
        pendingIntent = null;
        Notifier.show(createNotice("Account creation cancelled", AppMsg.STYLE_INFO));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 with RESULT_OK and non-null data releases the pending intent;
        // other results leave it stored.
        if (requestCode == 100 && data != null && resultCode == Activity.RESULT_OK) {
            startPendingIntent();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Start the pending service intent, if any
     */
    private void startPendingIntent() {
        if (pendingIntent != null) {
            startService(pendingIntent);
            // Clearing after start stops a later account-ready callback or activity result from
            // starting the same service again.
            pendingIntent = null;
        }
    }

}
