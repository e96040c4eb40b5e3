/*
 * Writes captured camera bytes to a temporary file with the given orientation applied. It then
 * starts PhotoboothProcessingService with parameters built from the source Uri, that file, the
 * layout id, the keep-source flag and the target size. If the temporary file cannot be created, it
 * only logs an error and starts nothing.
 */
package com.alsadex.modules.photobooth;

import android.net.Uri;

import com.alsadex.utils.MediaUtils;
import com.alsadex.services.PhotoboothProcessingService;

import timber.log.Timber;

import java.io.File;

class PhotoboothLaunchTask implements Runnable {
    final PhotoboothFragment fragment;
    private boolean keepSource;
    private byte[] pictureBytes;
    private int layoutId;
    private int pictureOrientation;
    private String sourceUri;
    private int targetWidth, targetHeight;

    PhotoboothLaunchTask(PhotoboothFragment fragment, byte[] pictureBytes, int pictureOrientation, int layoutId, boolean keepSource, String sourceUri, int targetWidth, int targetHeight) {
        this.fragment = fragment;
        this.pictureBytes = pictureBytes;
        this.pictureOrientation = pictureOrientation;
        this.layoutId = layoutId;
        this.keepSource = keepSource;
        this.sourceUri = sourceUri;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
    }

    @Override
    public void run() {
        File pictureFile = MediaUtils.saveBytesToTempFile(fragment.getActivity(), pictureBytes, pictureOrientation);
        if (pictureFile == null) {
            Timber.e("/!\\ PictureFile is null, this is weird!");
        } else {
            // The source arrives as a string and is parsed here. The temporary file is passed as a
            // file Uri, and the target size is set in a separate call.
            PhotoboothParams photoboothParams = new PhotoboothParams(Uri.parse(sourceUri), Uri.fromFile(pictureFile), layoutId, keepSource);
            photoboothParams.setTargetSize(targetWidth, targetHeight);

            Timber.d("Launching PhotoboothProcessingService");
            // The fragment's activity serves as the context, both here and when the file was
            // saved.
            PhotoboothProcessingService.start(fragment.getActivity(), photoboothParams);
        }
    }
}
