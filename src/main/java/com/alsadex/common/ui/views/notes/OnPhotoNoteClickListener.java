package com.alsadex.common.ui.views.notes;

import com.alsadex.models.LnsExtendedAnnotation;

/**
 * Told when a photo of a note card is tapped.
 */
public interface OnPhotoNoteClickListener {

    void onPhotoNoteClick(NoteCardView card, LnsExtendedAnnotation annotation);
}
