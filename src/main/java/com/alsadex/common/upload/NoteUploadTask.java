/*
 * A queued task that sends one media note's local file to the server. execute resolves the stored
 * uri to a file, picks a MIME type for it, and hands id, type, timestamp and file to the event's
 * client inside callServer, answering 1 once the upload call returns. The four JSON properties and
 * the no-argument constructor let the queue store and rebuild the task.
 */
package com.alsadex.common.upload;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.alsadex.Application;
import com.alsadex.utils.UriStreamUtils;

import timber.log.Timber;
import retrofit.mime.TypedFile;

/**
 * Uploads the file of a media note ("photo", "audio" or "video") once my visit has been sent with
 * the note. The server keeps it under the note's id (fileId).
 */
public class NoteUploadTask extends UploadTask {
    @JsonProperty("fileId")
    private String fileId;
    @JsonProperty("uri")
    private String uri;
    @JsonProperty("timestamp")
    private Long timestamp;
    @JsonProperty("type")
    private String type;

    public NoteUploadTask() {
    }

    public NoteUploadTask(long eventId, String fileId, String uri, Long timestamp, String type) {
        // Starts not completed, with the failure count at zero.
        super(eventId, false);
        this.fileId = fileId;
        this.uri = uri;
        this.timestamp = timestamp;
        this.type = type;
    }

    @Override
    public int execute(final Context context) {
        Timber.d("Uploading %s note %s", type, fileId);

        return callServer(context, "sending note file", new ServerCall() {
            @Override
            public int call() throws Exception {
                Uri fileUri = Uri.parse(uri);
                String mime = context.getContentResolver().getType(fileUri);
                // When the resolver gives no type, the extension of the uri string is looked up,
                // e.g. "photo.jpg" gives image/jpeg; with neither, application/octet-stream is
                // sent.
                if (TextUtils.isEmpty(mime)) {
                    mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri));
                }
                TypedFile file = new TypedFile(TextUtils.isEmpty(mime) ? "application/octet-stream" : mime,
                        UriStreamUtils.getFile(context.getContentResolver(), fileUri));

                // Any exception here, including one from getFile, is turned into a status by
                // callServer.
                Application.getInstance().getV4Client(getEventId()).uploadNoteFile(fileId, type, timestamp, file);
                return 1;
            }
        });
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NoteUploadTask that = (NoteUploadTask) o;

        // Unlike hashCode, every field counts, so two tasks for the same file with a different uri
        // or timestamp are not equal.
        return getEventId() == that.getEventId() && TextUtils.equals(fileId, that.fileId) && TextUtils.equals(uri, that.uri)
                && (timestamp != null ? timestamp.equals(that.timestamp) : that.timestamp == null) && TextUtils.equals(type, that.type);
    }

    @Override
    public int hashCode() {
        // fileId only; equal tasks always share a fileId, so this agrees with equals.
        return fileId != null ? fileId.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "NoteUploadTask{" +
                "mFileId='" + fileId + '\'' +
                ", mType='" + type + '\'' +
                ", mUri='" + uri + '\'' +
                '}';
    }
}
