package com.alsadex.modules.start.splash;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alsadex.common.events.design.DesignEvent;
import com.alsadex.common.image.ImageLoader;
import com.alsadex.controllers.EventInfoLoader;
import com.alsadex.models.InfoEvent;
import com.alsadex.models.Splash;
import com.alsadex.modules.basic.GEBaseActivity;
import com.alsadex.modules.basic.GEMainActivity;
import com.alsadex.services.MultipleInitUpdateIntentService;
import com.alsadex.update.ContentSyncManager;
import com.alsadex.utils.BooleanUtils;
import com.heidelberg.diabeteskongress.R;

/**
 * The launcher: shows the event's splash (the sponsor's when the event reloads it, else its splash
 * image), downloads the event's content when it is not there yet, then opens the event's main
 * screen with the action and extras it was given. Shown again by the session tracker
 * (key_restart_splash), it only shows the splash and goes back to the screens.
 */
public class SplashActivity extends GEBaseActivity {

    private static final long SPLASH_DURATION = 2000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean downloading;

    private final Runnable openEvent = new Runnable() {
        @Override
        public void run() {
            if (!getIntent().getBooleanExtra("key_restart_splash", false)) {
                Intent main = new Intent(SplashActivity.this, GEMainActivity.class);
                main.setAction(getIntent().getAction());
                main.putExtras(getIntent());
                main.putExtra("key_event_id", getEventId());
                // an open main screen takes it (its onNewIntent switches to another event)
                main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(main);
            }
            finish();
        }
    };

    @Override
    protected void initContent(Bundle savedInstanceState) {
        super.initContent(savedInstanceState);
        setContentView(R.layout.splash_activity);
        String image = getSplashImage();
        if (!TextUtils.isEmpty(image)) {
            ImageLoader.load(this, image).into((ImageView) findViewById(R.id.imageView_splash));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getIntent().getBooleanExtra("key_restart_splash", false) || ContentSyncManager.getInstance().isEventReady(getEventId())) {
            handler.postDelayed(openEvent, SPLASH_DURATION);
        } else if (!downloading) {
            // started once registered, so its DesignEvent is not missed
            downloading = true;
            startService(MultipleInitUpdateIntentService.createIntent(this, getEventId(), true));
        }
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(openEvent);
        super.onPause();
    }

    /** The splash given by the launcher's button, else the event's sponsor or splash image. */
    private String getSplashImage() {
        String image = getIntent().getStringExtra("key_img_splash");
        if (TextUtils.isEmpty(image)) {
            EventInfoLoader loader = new EventInfoLoader(getEventId());
            InfoEvent event = loader.getEvent();
            if (event != null) {
                Splash sponsor = BooleanUtils.isTrue(event.getSplashSponsorReload()) ? loader.getSponsor() : null;
                image = sponsor != null ? sponsor.getImg() : event.getSpimg();
            }
        }
        return image;
    }

    public void onEventMainThread(DesignEvent event) {
        if (event.getEventId() != getEventId()) {
            return;
        }
        downloading = false;
        if (event.isSuccess()) {
            openEvent.run();
        } else {
            new AlertDialog.Builder(this).setTitle(R.string.error)
                    .setMessage(event.getMessage() != null ? event.getMessage() : getString(R.string.error_init_data))
                    .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            downloading = true;
                            startService(MultipleInitUpdateIntentService.createIntent(SplashActivity.this, getEventId(), true));
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setCancelable(false).show();
        }
    }
}
