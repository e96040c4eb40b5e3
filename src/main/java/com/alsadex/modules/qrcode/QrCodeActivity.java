/*
 * Full-screen QR scanning screen. It hosts a ZXing fragment from its layout, and on each resume
 * attaches a decode callback. That callback hands every scanned result, together with the current
 * event id, to a new ScanResultHandler. System bars are hidden after creation and whenever the
 * window regains focus, on devices that support fullscreen UI.
 */
package com.alsadex.modules.qrcode;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.google.zxing.Result;
import com.alsadex.modules.basic.GEBaseActivity;
import com.alsadex.scan.ScanResultHandler;
import com.alsadex.utils.DeviceUtils;
import com.heidelberg.diabeteskongress.R;

import timber.log.Timber;

import zxing.library.DecodeCallback;
import zxing.library.ZXingFragment;

public class QrCodeActivity extends GEBaseActivity {

  private View decorView;

  @Override
  protected void initContent(Bundle savedInstanceState) {
    super.initContent(savedInstanceState);

    setContentView(R.layout.qrcode_activity);
    // The decor view is cached for hideSystemUi. It must be set here, before onPostCreate and any
    // focus change use it.
    decorView = getWindow().getDecorView();

  }

  @Override
  protected int getThemeId() {
    return R.style.Theme_AppCompat_Light_NoActionBar;
  }

  @Override
  protected void onResume() {
    super.onResume();

    // The callback is attached again on every resume, so each return to the screen scans with a
    // fresh handler bound to this activity.
    ZXingFragment zXingFragment = (ZXingFragment) getSupportFragmentManager().findFragmentById(R.id.qrcode_fragment);
    zXingFragment.setDecodeCallback(new DecodeCallback() {
      @Override
      public void handleBarcode(Result result, Bitmap barcode,
                    float scaleFactor) {
        Timber.d("Scanned %s", result);

        new ScanResultHandler(QrCodeActivity.this, getEventId()).handle(result);
      }
    });
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // The flags are reapplied whenever focus returns, for example after a dialog closes, because
    // the system can bring the bars back while the window is unfocused.
    if (hasFocus) {
      hideSystemUi();
    }
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    hideSystemUi();
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private void hideSystemUi() {
    if (DeviceUtils.supportsFullscreenUi()) {
      // The LAYOUT flags let content extend under the bars and keep the layout stable. FULLSCREEN
      // and HIDE_NAVIGATION hide the status bar and the navigation bar.
      decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
  }
}
