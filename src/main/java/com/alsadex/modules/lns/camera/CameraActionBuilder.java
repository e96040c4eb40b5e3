package com.alsadex.modules.lns.camera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;

import com.alsadex.Application;
import com.alsadex.dao.DaoSession;
import com.alsadex.models.LnsEntity;
import com.alsadex.models.MvLnsPhotoNote;
import com.alsadex.modules.lns.AnnotationFactory;
import com.alsadex.modules.lns.notes.details.LnsNotesDetailsFragment;
import com.heidelberg.diabeteskongress.R;

import java.io.File;

import timber.log.Timber;

/**
 * Takes a photo note of the entity whose notes are on show: the camera app writes the picture into
 * the app's note files (handed to it through the app's FileProvider), and its result becomes a photo
 * note of the entity's visit, whose file goes up with the next visit sync.
 */
public class CameraActionBuilder {

    public static final int REQUEST_PHOTO = 0x70;
    private static final String KEY_NOTE_ID = "key_photo_note_id";

    /** Asks the camera app from the notes screen on show, which gets its result (keep). */
    public void act(Context context) {
        Fragment shown = ((FragmentActivity) context).getSupportFragmentManager().findFragmentById(R.id.framelayout1);
        if (!(shown instanceof LnsNotesDetailsFragment)) {
            return;
        }
        String noteId = AnnotationFactory.newNoteId();
        shown.getArguments().putString(KEY_NOTE_ID, noteId);
        File file = file(context, noteId);
        file.getParentFile().mkdirs();
        Uri output = FileProvider.getUriForFile(context, context.getPackageName() + ".notes", file);
        try {
            shown.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQUEST_PHOTO);
        } catch (ActivityNotFoundException e) {
            Timber.w(e, "No camera app");
        }
    }

    /**
     * The camera's result for the notes screen's entity (its arguments): the picture it wrote
     * becomes a photo note, and the visit is to be synced. False when there is none (cancelled).
     */
    public static boolean keep(Context context, long eventId, Bundle args, int resultCode) {
        File file = file(context, args.getString(KEY_NOTE_ID));
        if (resultCode != Activity.RESULT_OK || file.length() == 0) {
            file.delete();
            return false;
        }
        DaoSession session = Application.getInstance().getDaoSession(eventId);
        LnsEntity entity = session.getLnsEntityDao().load(args.getString("key_entity_id"));
        entity.createVisitIfNeeded();
        session.getMvLnsPhotoNoteDao().insert(new MvLnsPhotoNote(args.getString(KEY_NOTE_ID), entity.getSingleVisit().getId(),
                Uri.fromFile(file).toString(), System.currentTimeMillis(), false, null));
        Application.getInstance().setMyVisitNeedsSync(eventId, true);
        return true;
    }

    /** Where the note's picture is kept, beside the note files fetched from the server. */
    private static File file(Context context, String noteId) {
        return new File(context.getFilesDir(), "notes/photo-" + noteId + ".jpg");
    }
}
