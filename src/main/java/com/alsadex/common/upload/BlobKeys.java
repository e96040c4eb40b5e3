/*
 * A queued task that downloads a media note's file from the server and links the local note to it.
 * execute runs callServer with a call that streams the response body into files/notes/<type>-<id>,
 * then loads the note from the event's database by its type and stores the file's uri on it.
 * Jackson restores the three properties through the public no-argument constructor when the queue
 * is read back. The status follows UploadTask: 1 when the note was updated, 4 when it no longer
 * exists, other codes from callServer's error handling.
 */
package com.alsadex.common.upload;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.alsadex.Application;
import com.alsadex.dao.DaoSession;
import com.alsadex.entities.NoteEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import timber.log.Timber;
import retrofit.client.Response;

/**
 * The blob the server keeps a media note's file in, as my visit's reply names it ("azure.blobName"),
 * and the task that fetches it: the file is saved in the app's files and the note points at it.
 * A newer blob of the same note replaces the queued one (equals compares the note only).
 */
public class BlobKeys extends UploadTask {
    @JsonProperty("blobName")
    private String blobName;
    @JsonProperty("noteId")
    private String noteId;
    @JsonProperty("noteType")
    private String noteType;

    /**
     * Needed by Jackson to rebuild the task from the stored queue.
     */
    public BlobKeys() {
    }

    private BlobKeys(long eventId, String blobName, String noteId, String noteType) {
        // false: a new task starts not completed.
        super(eventId, false);
        this.blobName = blobName;
        this.noteId = noteId;
        this.noteType = noteType;
    }

    public static UploadTask create(long eventId, String blobName, String noteId, String noteType) {
        return new BlobKeys(eventId, blobName, noteId, noteType);
    }

    @Override
    public int execute(final Context context) {
        Timber.d("Fetching %s note %s", noteType, noteId);

        return callServer(context, "fetching note file", new ServerCall() {
            @Override
            public int call() throws Exception {
                Response response = Application.getInstance().getV4Client(getEventId()).getNoteFile(blobName);
                // The name depends only on type and id, so a later blob of the same note
                // overwrites the earlier file.
                File file = new File(context.getFilesDir(), "notes/" + noteType + "-" + noteId);
                // Creates the notes folder on first use; the result of mkdirs is not checked.
                file.getParentFile().mkdirs();
                InputStream in = response.getBody().in();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    // Copies 8 KB at a time until read reports the end of the stream.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    // Output is closed before input, both even when a write fails.
                    out.close();
                    in.close();
                }

                // The note is looked up only after the file is saved; when it is gone, the saved
                // file stays and the task answers 4.
                NoteEntity note = loadNote(Application.getInstance().getDaoSession(getEventId()));
                if (note == null) {
                    // the note was deleted meanwhile
                    return 4;
                }
                note.setUri(Uri.fromFile(file).toString());
                note.update();
                return 1;
            }
        });
    }

    private NoteEntity loadNote(DaoSession session) {
        // Any type other than "photo" or "audio" is looked up as a video note.
        if ("photo".equals(noteType)) {
            return session.getMvLnsPhotoNoteDao().load(noteId);
        } else if ("audio".equals(noteType)) {
            return session.getMvLnsAudioNoteDao().load(noteId);
        }
        return session.getMvLnsVideoNoteDao().load(noteId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BlobKeys that = (BlobKeys) o;

        // blobName is not compared.
        return getEventId() == that.getEventId() && TextUtils.equals(noteId, that.noteId) && TextUtils.equals(noteType, that.noteType);
    }

    @Override
    public int hashCode() {
        // Uses noteId only, which agrees with equals: equal tasks always share a noteId.
        return noteId != null ? noteId.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "BlobKeys{" +
                "mBlobName='" + blobName + '\'' +
                ", mNoteId='" + noteId + '\'' +
                ", mNoteType='" + noteType + '\'' +
                '}';
    }
}
