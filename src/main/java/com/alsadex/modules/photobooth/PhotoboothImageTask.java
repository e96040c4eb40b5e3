/*
 * Builds a photobooth picture off the main thread. It loads the source image through the image
 * loader, draws the layout template at the loaded bitmap's size, merges the two, saves the result,
 * finalizes it in the media store and deletes the target file. The handler first receives a start
 * message. Ten milliseconds after the work ends it receives a message carrying a PhotoboothResult
 * with the new Uri (null on failure), the layout id and the source Uri as a string. If decoding
 * runs out of memory, the load is retried at a smaller size.
 */
package com.alsadex.modules.photobooth;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.alsadex.common.image.ImageLoader;
import com.alsadex.utils.BitmapUtils;
import com.alsadex.utils.MediaUtils;
import com.alsadex.utils.UriStreamUtils;
import com.alsadex.services.PhotoboothResult;
import com.squareup.picasso.RequestCreator;

import timber.log.Timber;

import java.io.IOException;

public class PhotoboothImageTask implements Runnable {

    private Context context;
    private Handler handler;
    private int pictureId;
    private PhotoboothParams params;

    public PhotoboothImageTask(Context context, Handler handler, PhotoboothParams params, int pictureId) {
        this.context = context;
        this.handler = handler;
        this.params = params;
        this.pictureId = pictureId;
    }

    @Override
    public void run() {
        // what 1: processing started
        Message startMessage = handler.obtainMessage(1);
        // arg1 carries the picture id, so both the start and end messages say which picture they
        // refer to.
        startMessage.arg1 = pictureId;
        handler.sendMessage(startMessage);

        Uri newUri = loadSampledImage();
        // The layer string is null when no source Uri was given, and the result still gets sent.
        String layer = params.getSourceUri() == null ? null : params.getSourceUri().toString();

        // what 2: processing finished, carries the result
        Message endMessage = handler.obtainMessage(2);
        endMessage.arg1 = pictureId;
        endMessage.obj = new PhotoboothResult(newUri, params.getLayoutId(), layer);

        handler.sendMessageDelayed(endMessage, 10);
    }

    /**
     * Each OutOfMemoryError doubles sampleSize, which divides the requested size. A 1200x800
     * target is tried at 1200x800, 600x400, 300x200, 150x100 and 75x50, and a failure at
     * sampleSize 16 is rethrown. Null is returned when the loader yields no bitmap, no template
     * can be built, or an IOException occurs.
     */
    private Uri loadSampledImage() {
        boolean inMemoryOk = true;
        Bitmap snap;
        int sampleSize = 1;
        System.gc();
        while (inMemoryOk) {
            try {
                RequestCreator requestCreator = ImageLoader.with(context).load(params.getSourceUri());
                // The image is resized only when both target dimensions are positive. Otherwise it
                // loads at its natural size, and a larger sampleSize changes nothing in the
                // request.
                if (params.getTargetWidth() > 0 && params.getTargetHeight() > 0) {
                    requestCreator.resize(params.getTargetWidth() / sampleSize, params.getTargetHeight() / sampleSize);
                }
                snap = requestCreator.get();

                if (snap == null) {
                    return null;
                }

                // The template is drawn at the snapshot's actual size, which can be below the
                // target size once sampling has kicked in.
                Bitmap template = BitmapUtils.createLayoutBitmap(context, params.getTargetFile(), snap.getWidth(), snap.getHeight(), params.getLayoutId());
                if (template == null)
                    return null;

                final Bitmap picture = BitmapUtils.merge(template, snap);
                Uri pictureUri = BitmapUtils.saveToFile(context, picture);
                MediaUtils.finalizeImage(context.getContentResolver(), pictureUri, params.isKeepSource());

                //picture cleaning
                UriStreamUtils.deleteFile(params.getTargetFile().getPath());

                try {
                    Timber.d("NEW URI = " + pictureUri.toString());
                    return pictureUri;
                } catch (OutOfMemoryError e) {
                    // handled by the outer catch, then the loop stops
                    inMemoryOk = false;
                    throw e;
                }
            } catch (OutOfMemoryError e) {
                Timber.w("OOM with sampleSize = %d", sampleSize);
                // increase sample size
                // already max sample size ? then re-throw
                if (sampleSize >= 16) {
                    throw e;
                }
                // Memory is collected before the retry at half the previous dimensions.
                System.gc();
                sampleSize *= 2;
            }
            catch (IOException e) {
                return null;
            }
        }
        return null;
    }
}
