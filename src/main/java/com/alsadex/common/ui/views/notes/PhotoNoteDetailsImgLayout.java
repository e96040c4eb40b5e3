/*
 * Shows one photo note and reports taps on its delete button: setLnsExtendedAnnotation keeps the
 * annotation and loads its uri into the image view, and onClick passes that annotation to the
 * listener. The deleting itself is left to the listener.
 */
package com.alsadex.common.ui.views.notes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alsadex.common.image.ImageLoader;
import com.alsadex.models.LnsExtendedAnnotation;
import com.heidelberg.diabeteskongress.R;

/**
 * A photo note shown large, with a button to delete it (layout widget_notecard_photonote_details).
 */
public class PhotoNoteDetailsImgLayout extends LinearLayout implements View.OnClickListener {

    /** Told when the shown photo note is to be deleted. */
    public interface OnDeleteClickListener {
        void onDeletePhotoNote(LnsExtendedAnnotation annotation);
    }

    private LnsExtendedAnnotation annotation;
    private OnDeleteClickListener onDeleteClickListener;

    public PhotoNoteDetailsImgLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the delete button is wired to onClick, so any click reaching it means delete.
        findViewById(R.id.photonote_delete).setOnClickListener(this);
    }

    public void setLnsExtendedAnnotation(LnsExtendedAnnotation annotation) {
        this.annotation = annotation;
        // The image view is looked up on each call, so the layout must be inflated first; a null
        // annotation would fail at getUri.
        ImageLoader.with(getContext()).load(annotation.getUri()).into((ImageView) findViewById(R.id.photonote_image));
    }

    public void setOnDeletePhotoNote(OnDeleteClickListener listener) {
        onDeleteClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Nothing happens until both an annotation and a listener have been set.
        if (onDeleteClickListener != null && annotation != null) {
            onDeleteClickListener.onDeletePhotoNote(annotation);
        }
    }
}
