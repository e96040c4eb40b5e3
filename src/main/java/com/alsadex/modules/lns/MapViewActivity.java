package com.alsadex.modules.lns;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.alsadex.entities.Coordinate;

import timber.log.Timber;

/**
 * Stand-in for the geographic map screen, whose map service is not rebuilt here: it hands the
 * position to the device's map app and closes.
 */
public class MapViewActivity extends Activity {

    public static Intent newIntent(Context context, Coordinate coordinate) {
        return new Intent(context, MapViewActivity.class)
                .putExtra("latitude", coordinate.getLatitude())
                .putExtra("longitude", coordinate.getLongitude());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        double latitude = getIntent().getDoubleExtra("latitude", 0);
        double longitude = getIntent().getDoubleExtra("longitude", 0);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + latitude + "," + longitude)));
        } catch (ActivityNotFoundException e) {
            Timber.w(e, "No map app");
        }
        finish();
    }
}
