package com.alsadex.modules.lns.notes.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of a notes list row, kept as the row's tag.
 */
class NoteItemHolder {
    TextView nameView;
    ImageView audioIcon;
    ImageView note5Icon;
    ImageView writtenNoteIcon;
    ImageView videoIcon;
    ImageView stabiloIcon;
    ImageView cameraIcon;
    View iconsContainer;
}
