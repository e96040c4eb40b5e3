/*
 * Uploads one photobooth picture as a queued task: execute downscales the stored image to fit a
 * 900 pixel box, writes the result to a file and posts it with its module, layer and shot time
 * through the event's client. On out-of-memory the decode is retried at a smaller size, and a null
 * decode falls back to the untouched original. The result is a status code that the queue manager
 * reads: 1 done, 2 failed, 3 retry later on network trouble, 4 aborted. The Jackson properties let
 * the manager persist pending tasks as JSON.
 */
package com.alsadex.common.upload;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.alsadex.Application;
import com.alsadex.auth.AuthAccounts;
import com.alsadex.common.image.ImageLoader;
import com.alsadex.exceptions.ExpiredTokenException;
import com.alsadex.exceptions.MissingTokenException;
import com.alsadex.utils.BitmapUtils;
import com.alsadex.utils.NetworkUtils;
import com.alsadex.utils.UriStreamUtils;

import java.net.SocketTimeoutException;

import timber.log.Timber;
import retrofit.RetrofitError;
import retrofit.mime.TypedFile;

public class PhotoboothPictureUploadTask extends UploadTask {
    @JsonProperty("moduleId")
    private String moduleId;
    @JsonProperty("timestampPhotoTaken")
    private long timestampPhotoTaken;
    @JsonProperty("filePath")
    private String filePath;
    @JsonProperty("layer")
    private String layer;

    /**
     * Used by Jackson when the persisted queue is read back; the fields are then filled from their
     * JSON properties.
     */
    public PhotoboothPictureUploadTask() {
    }

    public PhotoboothPictureUploadTask(long eventId, String moduleId, String filePath, String layer, long timestampPhotoTaken) {
        super(eventId, false);
        this.filePath = filePath;
        this.layer = layer;
        this.moduleId = moduleId;
        this.timestampPhotoTaken = timestampPhotoTaken;
    }

    @Override
    public int execute(Context context) {
        int status;

        Timber.d("Uploading photobooth picture");

        // Fetched before the upload so the same token can be invalidated if the server reports it
        // expired.
        String authToken = AuthAccounts.getAuthToken(context, getEventId());

        final int SIZE_PX = 900;
        final int MAX_SAMPLE_SIZE = 16;

        Uri uri = Uri.parse(filePath);

        int sampleSize = 1;
        boolean byteSizeOK = false;

        Uri realUri = null;

        do {
            try {
                // Example of the halving: boxes of 900, 450, 225 and 112 pixels are tried for
                // sample sizes 1, 2, 4 and 8 (integer division). The OOM at 8 raises the size to
                // 16, which ends the loop without a 56 pixel attempt and leaves realUri null, so
                // the original is uploaded.
                Bitmap resized = ImageLoader.with(context).load(uri).resize(SIZE_PX / sampleSize, SIZE_PX / sampleSize).centerInside().get();
                if (resized == null) {
                    Timber.e("Error while decoding uri %s", uri);
                } else {
                    realUri = BitmapUtils.saveToFile(context, resized);
                }
                // A null bitmap also ends the loop; realUri stays null and the original uri is
                // uploaded unresized.
                byteSizeOK = true;
            } catch (OutOfMemoryError memException) {
                // retry with a bigger sample size until the limit is reached
                Timber.w("OOM with sampleSize %d, increasing sampleSize", sampleSize);

                sampleSize *= 2;
                byteSizeOK = sampleSize >= MAX_SAMPLE_SIZE;

            } catch (Exception e) {
                Timber.e(e, "Error while decoding uri %s", uri);
                return 2;
            }
        } while (!byteSizeOK);

        if (realUri == null) {
            realUri = uri;
        }

        final ContentResolver resolver = Application.getInstance().getContentResolver();
        String mime = resolver.getType(realUri);


        // When the resolver reports no type, the type is guessed from the path extension. mime can
        // still be null after this; the typed file then refuses it and the task fails with 2.
        if (TextUtils.isEmpty(mime)) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(realUri.getPath());
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        try {
            TypedFile typedFile = new TypedFile(mime, UriStreamUtils.getFile(Application.getInstance().getContentResolver(), realUri));
            Application.getInstance().getV4Client(getEventId()).uploadPhotoboothPicture(moduleId, typedFile, layer, timestampPhotoTaken);
            status = 1;
            Timber.d("Photobooth picture successfully uploaded");
        } catch (ExpiredTokenException e) {
            // Drops the expired token, then hands back the status of run, a second attempt at this
            // task.
            AuthAccounts.invalidateAuthToken(context, authToken);
            return run(context);
        } catch (RetrofitError e) {
            // Status 3 needs both a network-level error and either a socket timeout or no
            // connectivity; other transport errors, HTTP failures included, count as failures (2).
            if (e.isNetworkError() && (e.getCause() instanceof SocketTimeoutException || !NetworkUtils.isNetworkAvailable())) {
                Timber.w("Network error while sending photobooth image, trying again later");
                status = 3;
            } else {
                Timber.e(e, "Error while sending picture");
                status = 2;
            }
        } catch (MissingTokenException e) {
            Timber.e(e, "Missing token sending photobooth image... aborting.");
            status = 4;
        } catch (Exception e) {
            Timber.e(e, "Error while sending picture");
            status = 2;
        }
        return status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PhotoboothPictureUploadTask that = (PhotoboothPictureUploadTask) o;

        // Only the file path and event id decide equality, so the manager's contains check treats
        // a second task for the same file and event as a duplicate, even if its layer or module
        // differ.
        return (filePath != null ? filePath.equals(that.filePath) : that.filePath == null) && getEventId() == that.getEventId();

    }

    @Override
    public String toString() {
        return "PhotoboothPictureUploadTask{" +
                "mFilePath='" + filePath + '\'' +
                ", mLayer='" + layer + '\'' +
                ", super=" + super.toString() +
                '}';
    }
}
