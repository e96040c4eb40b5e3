/*
 * An audio note of a visit, typed "audio" through NoteEntity, with the same columns as the photo
 * note: uri, timestamp, deletion flag and azureBlob.
 */
package com.alsadex.models;

import com.alsadex.entities.NoteEntity;

/**
 * A audio note of a visit (my visit).
 */
public class MvLnsAudioNote extends MvLnsAudioNoteBase implements NoteEntity {

    public MvLnsAudioNote() {
        super();
    }

    public MvLnsAudioNote(String id, Long visitId, String uri, Long timestamp, Boolean isDeleted, String azureBlob) {
        super(id, visitId, uri, timestamp, isDeleted, azureBlob);
    }

    @Override
    public String getNoteType() {
        return "audio";
    }
}
