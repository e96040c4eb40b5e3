/*
 * A photo note of a visit, typed "photo" through NoteEntity, with the same columns as the audio
 * note: uri, timestamp, deletion flag and azureBlob.
 */
package com.alsadex.models;

import com.alsadex.entities.NoteEntity;

/**
 * A photo note of a visit (my visit).
 */
public class MvLnsPhotoNote extends MvLnsPhotoNoteBase implements NoteEntity {

    public MvLnsPhotoNote() {
        super();
    }

    public MvLnsPhotoNote(String id, Long visitId, String uri, Long timestamp, Boolean isDeleted, String azureBlob) {
        super(id, visitId, uri, timestamp, isDeleted, azureBlob);
    }

    @Override
    public String getNoteType() {
        return "photo";
    }
}
