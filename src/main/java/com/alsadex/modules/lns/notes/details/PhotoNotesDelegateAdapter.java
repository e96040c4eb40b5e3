/*
 * Renders the photo-note card inside the notes details grid and wires its interactions. getView
 * reuses or inflates a NoteCardView and fills it with the photo list held by the dispatcher. It
 * then attaches three listener objects kept as fields and shared by every card. Tapping the
 * new-photo action starts the camera flow. Tapping an existing photo note opens a cancelable
 * dialog with its details, and that dialog's delete callback removes the note from the card.
 */
package com.alsadex.modules.lns.notes.details;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alsadex.common.ui.views.notes.NoteCardView;
import com.alsadex.common.ui.views.notes.OnNewClickListener;
import com.alsadex.common.ui.views.notes.OnPhotoNoteClickListener;
import com.alsadex.common.ui.views.notes.PhotoNoteDetailsImgLayout;
import com.alsadex.libs.delegateadapter.DelegateAdapter;
import com.alsadex.libs.delegateadapter.DelegateAdapterDispatcher;
import com.alsadex.libs.delegateadapter.DelegateAdapterType;
import com.alsadex.libs.delegateadapter.ViewType;
import com.alsadex.models.LnsExtendedAnnotation;
import com.heidelberg.diabeteskongress.R;

/**
 * Registered for view type PHOTO_NOTE and type "photo"; the model is Void because every value
 * shown comes from the dispatcher, not from the item.
 */
@DelegateAdapterType(viewType = ViewType.PHOTO_NOTE, type = "photo")
public class PhotoNotesDelegateAdapter implements DelegateAdapter<Void> {

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(final DelegateAdapterDispatcher dispatcher, View convertView, final ViewGroup parent,
                        final LayoutInflater inflater, final Void model, final String
            type, final int position) {

        // A recycled view of another class is discarded and a fresh card is inflated, so rows of
        // other types are never rebound as cards.
        if (convertView == null || !(convertView instanceof NoteCardView)) {
            convertView = inflater.inflate(R.layout.widget_notecard, parent, false);
        }

        // Guards the cast in case the inflated layout root is not a NoteCardView; such a view is
        // returned unbound.
        if (convertView instanceof NoteCardView) {
            final NoteCardView photoNoteImgLayout = (NoteCardView) convertView;
            // The dispatcher is cast to the details fragment's grid adapter, so this delegate
            // works only when dispatched from that adapter; any other dispatcher throws
            // ClassCastException.
            photoNoteImgLayout.setPhotos(((LnsNotesDetailsFragment.StaggeredGridViewAdapter) dispatcher).getPhotosList());
            photoNoteImgLayout.setOnNewClickListener(mOnNewClickListener);
            photoNoteImgLayout.setOnClickListener(mOnGlobalClickListener);
            photoNoteImgLayout.setOnPhotoNoteClickListener(mOnPhotoClickListener);
        }

        return convertView;
    }

    /**
     * These listeners are shared by all cards this adapter binds, so they act only on the card
     * passed in and keep no per-card state.
     */
    private OnNewClickListener mOnNewClickListener = new OnNewClickListener() {
        @Override
        public void onNewPhotoClick(final NoteCardView pCard) {
            // A new camera action is built on each tap, using the context of the tapped card.
            new com.alsadex.modules.lns.camera.CameraActionBuilder().act(pCard.getContext());
        }

        @Override
        public void onNewVideoClick(final NoteCardView pCard) {

        }

        @Override
        public void onNewAudioClick(final NoteCardView pCard) {

        }
    };

    private View.OnClickListener mOnGlobalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View pView) {

        }
    };

    private OnPhotoNoteClickListener mOnPhotoClickListener = new OnPhotoNoteClickListener() {
        @Override
        public void onPhotoNoteClick(final NoteCardView pCard, final LnsExtendedAnnotation pAnnotation) {
            // Inflated without a parent, so the layout's root params are not applied; the
            // FrameLayout wrapper below supplies match-parent params instead.
            final View photoNoteDetailLayout = LayoutInflater.from(pCard.getContext()).inflate
                    (R.layout.widget_notecard_photonote_details, null);
            final PhotoNoteDetailsImgLayout photoNoteDetails = (PhotoNoteDetailsImgLayout) photoNoteDetailLayout
                    .findViewById(R.id.widget_notecard_photonote_details);
            photoNoteDetails.setLnsExtendedAnnotation(pAnnotation);
            photoNoteDetails.setOnDeletePhotoNote(new PhotoNoteDetailsImgLayout.OnDeleteClickListener() {
                @Override
                public void onDeletePhotoNote(final LnsExtendedAnnotation pAnnotation) {
                    // Removes the annotation from the card that opened the dialog, which this
                    // inner listener captures as pCard.
                    pCard.removePhotoNote(pAnnotation);
                }
            });

            final FrameLayout photoNoteDetailWrapper = new FrameLayout(pCard.getContext());
            photoNoteDetailWrapper.addView(photoNoteDetailLayout, new FrameLayout.LayoutParams(FrameLayout
                    .LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            // Close has a null listener, so it only dismisses the dialog; setCancelable(true) also
            // lets the back key dismiss it.
            new AlertDialog.Builder(pCard.getContext())
                    .setView(photoNoteDetailWrapper)
                    .setCancelable(true)
                    .setPositiveButton("Close", null)
                    .show();
        }
    };
}
