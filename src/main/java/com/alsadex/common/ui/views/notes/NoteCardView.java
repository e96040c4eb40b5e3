/*
 * Fills an inflated note card: onFinishInflate looks up the thumbnail row and the three "new"
 * buttons, setPhotos rebuilds one thumbnail per annotation, and taps are forwarded to the two
 * listeners set from outside. removePhotoNote marks a note deleted in the database, flags the
 * current event's visit for sync, and redraws the card without it. The card keeps its own copy of
 * the shown annotations in photos, which setPhotos replaces on each call.
 */
package com.alsadex.common.ui.views.notes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alsadex.Application;
import com.alsadex.common.image.ImageLoader;
import com.alsadex.models.LnsExtendedAnnotation;
import com.alsadex.models.MvLnsPhotoNote;
import com.heidelberg.diabeteskongress.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The card of an entity's photo notes (layout widget_notecard): a row of thumbnails and buttons to
 * add a photo, video or audio note.
 */
public class NoteCardView extends LinearLayout implements View.OnClickListener {

    /**
     * Assigned only in onFinishInflate, so setPhotos and removePhotoNote must not run before the
     * layout has been inflated.
     */
    private LinearLayout photosView;
    /**
     * The card's own copy; a caller's list is never kept, so later changes to it don't reach the
     * card.
     */
    private final List<LnsExtendedAnnotation> photos = new ArrayList<>();
    private OnNewClickListener onNewClickListener;
    private OnPhotoNoteClickListener onPhotoNoteClickListener;

    public NoteCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        photosView = (LinearLayout) findViewById(R.id.notecard_photos);
        findViewById(R.id.notecard_new_photo).setOnClickListener(this);
        findViewById(R.id.notecard_new_video).setOnClickListener(this);
        findViewById(R.id.notecard_new_audio).setOnClickListener(this);
    }

    public void setPhotos(List<LnsExtendedAnnotation> photos) {
        this.photos.clear();
        if (photos != null) {
            this.photos.addAll(photos);
        }
        // Each call rebuilds the row from scratch: old thumbnails are dropped and one square view
        // of icon_list_size pixels is added per annotation.
        photosView.removeAllViews();
        int size = getResources().getDimensionPixelSize(R.dimen.icon_list_size);
        for (final LnsExtendedAnnotation photo : this.photos) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            photosView.addView(imageView, new LayoutParams(size, size));
            ImageLoader.with(getContext()).load(photo.getUri()).resize(size, size).centerCrop().into(imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so one set after setPhotos still gets the
                    // taps; with none set, taps are ignored.
                    if (onPhotoNoteClickListener != null) {
                        onPhotoNoteClickListener.onPhotoNoteClick(NoteCardView.this, photo);
                    }
                }
            });
        }
    }

    public void setOnNewClickListener(OnNewClickListener listener) {
        onNewClickListener = listener;
    }

    public void setOnPhotoNoteClickListener(OnPhotoNoteClickListener listener) {
        onPhotoNoteClickListener = listener;
    }

    /**
     * Deletes the photo note (marked deleted, so the next visit sync sends it) and takes it off
     * the card.
     */
    public void removePhotoNote(LnsExtendedAnnotation annotation) {
        MvLnsPhotoNote note = annotation.getNote();
        note.setIsDeleted(true);
        note.setTimestamp(System.currentTimeMillis());
        note.update();
        // The sync flag uses the current event, not one taken from the annotation.
        Application.getInstance().setMyVisitNeedsSync(Application.getInstance().getCurrentEventId(), true);
        // A copy is needed because setPhotos clears photos before adding the given list, so
        // passing photos itself would empty the card; remove drops only the first element equal to
        // annotation.
        List<LnsExtendedAnnotation> left = new ArrayList<>(photos);
        left.remove(annotation);
        setPhotos(left);
    }

    @Override
    public void onClick(View v) {
        // With no listener set the three buttons do nothing.
        if (onNewClickListener == null) {
            return;
        }
        if (v.getId() == R.id.notecard_new_photo) {
            onNewClickListener.onNewPhotoClick(this);
        } else if (v.getId() == R.id.notecard_new_video) {
            onNewClickListener.onNewVideoClick(this);
        } else {
            onNewClickListener.onNewAudioClick(this);
        }
    }
}
