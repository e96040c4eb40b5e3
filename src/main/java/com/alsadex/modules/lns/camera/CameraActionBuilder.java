package com.alsadex.modules.lns.camera;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import timber.log.Timber;

/**
 * Opens the camera to take a photo note.
 */
public class CameraActionBuilder {

    public void act(Context context) {
        try {
            context.startActivity(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        } catch (ActivityNotFoundException e) {
            Timber.w(e, "No camera app");
        }
    }
}
