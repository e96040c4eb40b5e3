package com.alsadex.common.upload;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.alsadex.Application;
import com.alsadex.auth.AuthAccounts;
import com.alsadex.exceptions.ExpiredTokenException;
import com.alsadex.exceptions.MissingTokenException;
import com.alsadex.utils.NetworkUtils;
import com.alsadex.utils.UriStreamUtils;

import java.net.SocketTimeoutException;

import logging.core.Logger;
import retrofit.RetrofitError;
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
        super(eventId, false);
        this.fileId = fileId;
        this.uri = uri;
        this.timestamp = timestamp;
        this.type = type;
    }

    @Override
    public int execute(Context context) {
        int status;

        Logger.debug("Uploading %s note %s", type, fileId);

        String authToken = AuthAccounts.getAuthToken(context, getEventId());

        try {
            Uri fileUri = Uri.parse(uri);
            String mime = context.getContentResolver().getType(fileUri);
            if (TextUtils.isEmpty(mime)) {
                mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri));
            }
            TypedFile file = new TypedFile(TextUtils.isEmpty(mime) ? "application/octet-stream" : mime,
                    UriStreamUtils.getFile(context.getContentResolver(), fileUri));

            Application.getInstance().getApiService(getEventId()).uploadNoteFile(fileId, type, timestamp, file);
            status = 1;
        } catch (ExpiredTokenException e) {
            AuthAccounts.invalidateAuthToken2(context, authToken);
            return run(context);
        } catch (RetrofitError e) {
            if (e.isNetworkError() && (e.getCause() instanceof SocketTimeoutException || !NetworkUtils.isNetworkAvailable())) {
                Logger.warn("Network error while sending note file, trying again later");
                status = 3;
            } else {
                Logger.error(e, "Error while sending note file");
                status = 2;
            }
        } catch (MissingTokenException e) {
            Logger.error(e, "Missing token sending note file... aborting.");
            status = 4;
        } catch (Exception e) {
            Logger.error(e, "Error while sending note file");
            status = 2;
        }
        return status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NoteUploadTask that = (NoteUploadTask) o;

        return getEventId() == that.getEventId() && TextUtils.equals(fileId, that.fileId) && TextUtils.equals(uri, that.uri)
                && (timestamp != null ? timestamp.equals(that.timestamp) : that.timestamp == null) && TextUtils.equals(type, that.type);
    }

    @Override
    public int hashCode() {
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
