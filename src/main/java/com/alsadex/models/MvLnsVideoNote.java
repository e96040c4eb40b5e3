/*
 * A video note of a visit, typed "video" through NoteEntity; besides the columns the photo and
 * audio notes have, it keeps a thumb.
 */
package com.alsadex.models;

import com.alsadex.entities.NoteEntity;

/**
 * A video note of a visit (my visit).
 */
public class MvLnsVideoNote extends MvLnsVideoNoteBase implements NoteEntity {

    public MvLnsVideoNote() {
        super();
    }

    public MvLnsVideoNote(String id, Long visitId, String uri, Long timestamp, Boolean isDeleted, String azureBlob, String thumb) {
        super(id, visitId, uri, timestamp, isDeleted, azureBlob, thumb);
    }

    @Override
    public String getNoteType() {
        return "video";
    }
}
