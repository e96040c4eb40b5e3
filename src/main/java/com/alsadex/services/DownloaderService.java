/*
 * Runs on the IntentService worker thread. For the event id in the intent, it walks every Download
 * row of that event's database, skips each URL whose file is already kept, and saves the others
 * through FileRequester. A lost network ends the whole run. A failed request or write only skips
 * that row, so a later start tries it again.
 */
package com.alsadex.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.alsadex.Application;
import com.alsadex.models.Download;
import com.alsadex.requesters.HttpResponseBody;
import com.alsadex.requesters.exceptions.NoNetworkException;
import com.alsadex.requesters.exceptions.RequestException;
import com.alsadex.requesters.v3.http.FileRequester;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import timber.log.Timber;

/**
 * Fetches the files of the event's Download rows (images, plans) that are not kept yet, so the
 * screens show them without the network.
 */
public class DownloaderService extends IntentService {

    public DownloaderService() {
        super(DownloaderService.class.getName());
    }

    /** Where the file of a URL is kept. */
    public static File getFile(Context context, String url) {
        return new File(new File(context.getFilesDir(), "downloads"), Integer.toHexString(url.hashCode())
                + "_" + url.substring(url.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_"));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final long eventId = intent.getLongExtra("key_event_id", 0);
        if (eventId == 0) {
            return;
        }
        final FileRequester requester = new FileRequester();
        for (Download download : Application.getInstance().getDaoSession(eventId).getDownloadDao().loadAll()) {
            final File file = getFile(this, download.getUrl());
            if (file.exists()) {
                continue;
            }
            try {
                save(requester.request(eventId, download.getUrl()), file);
            } catch (NoNetworkException e) {
                Timber.w(e, "No network, downloads of event %d stop", eventId);
                return;
            } catch (RequestException | IOException e) {
                Timber.w(e, "Cannot download %s", download.getUrl());
            }
        }
    }

    private static void save(HttpResponseBody body, File file) throws IOException {
        file.getParentFile().mkdirs();
        // The bytes go to a .part file that is renamed only when complete. An interrupted download
        // then never leaves the final file in place, so the next run fetches it again.
        final File part = new File(file.getPath() + ".part");
        try (InputStream in = body.getStream(); OutputStream out = new FileOutputStream(part)) {
            final byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
        }
        if (!part.renameTo(file)) {
            throw new IOException("Cannot keep " + file);
        }
    }
}
