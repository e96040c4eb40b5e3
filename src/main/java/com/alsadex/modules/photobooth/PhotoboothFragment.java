/*
 * Lets the user take a picture with whatever camera app answers ACTION_IMAGE_CAPTURE, then hands
 * it to PhotoboothLaunchTask on a new thread. A tap in onClick starts the camera with
 * REQUEST_PICTURE; onActivityResult takes the returned bitmap, compresses it to JPEG and passes
 * the bytes with the layer's resource URI, the picture layout and the bitmap's size. statusView
 * tells the user that no camera app was found or that sending has started.
 */
package com.alsadex.modules.photobooth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.alsadex.core.ui.style.EventAdapterFlags;
import com.alsadex.lns.BaseModule;
import com.alsadex.lns.PhotoboothModule;
import com.alsadex.models.HomeButton;
import com.alsadex.modules.basic.GEBasicFragment;
import com.alsadex.theme.style.LnsAdapterFlags;
import com.alsadex.update.MenuLoader;
import com.heidelberg.diabeteskongress.R;

import java.io.ByteArrayOutputStream;

/**
 * The photobooth: takes a picture with the device's camera app, then has it laid in the photobooth
 * layout with the layer over it and sent to the event (PhotoboothLaunchTask, in the background).
 */
public class PhotoboothFragment extends GEBasicFragment implements View.OnClickListener {

    /**
     * Request code matched in onActivityResult; results for other codes go to the superclass.
     */
    private static final int REQUEST_PICTURE = 1;

    private TextView statusView;

    public static PhotoboothFragment newInstance(String moduleId) {
        PhotoboothFragment fragment = new PhotoboothFragment();
        Bundle args = new Bundle();
        args.putString("key_dispatch_module_id", moduleId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected LnsAdapterFlags createPresenter() {
        return new EventAdapterFlags(getEventId());
    }

    /** The camera screen has no content to load. */
    @Override
    protected BaseModule createDataModel() {
        return null;
    }

    /**
     * With no data model there is nothing to load when the fragment is created.
     */
    @Override
    protected boolean shouldLoadOnCreate() {
        return false;
    }

    @Override
    protected String getTitleKey() {
        // The title comes from the photobooth module's home button; without such a button the
        // title key is null.
        HomeButton button = MenuLoader.getInstance().findButton(PhotoboothModule.getModuleKey());
        return button == null ? null : button.getTitle();
    }

    @Override
    public int getLayoutId() {
        return R.layout.module_photobooth;
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        statusView = (TextView) rootView.findViewById(R.id.textview_photobooth_status);
        rootView.findViewById(R.id.button_photobooth_take).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            // ActivityNotFoundException is thrown when no installed app handles image capture, and
            // the status text then says so instead of the app crashing.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PICTURE);
        } catch (ActivityNotFoundException e) {
            statusView.setText(R.string.photobooth_no_camera);
        }
    }

    /** The camera app's picture comes back as the result's "data" bitmap. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICTURE) {
            // A cancelled capture, a missing intent or a result without extras leaves picture
            // null, and then nothing is sent.
            Bitmap picture = resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null
                    ? (Bitmap) data.getExtras().get("data") : null;
            if (picture != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                picture.compress(Bitmap.CompressFormat.JPEG, 95, bytes);
                String layer = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getActivity().getPackageName() + "/"
                        + R.drawable.photobooth_layer;
                // The JPEG compression runs on the main thread; only the work inside
                // PhotoboothLaunchTask runs on the new thread.
                new Thread(new PhotoboothLaunchTask(this, bytes.toByteArray(), 0, R.layout.photobooth_picture, true, layer,
                        picture.getWidth(), picture.getHeight())).start();
                statusView.setText(R.string.photobooth_sending);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
