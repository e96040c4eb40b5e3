package com.alsadex.common.ui.views.notes;

/**
 * Told when one of a note card's "new note" buttons is tapped.
 */
public interface OnNewClickListener {

    void onNewPhotoClick(NoteCardView card);

    void onNewVideoClick(NoteCardView card);

    void onNewAudioClick(NoteCardView card);
}
