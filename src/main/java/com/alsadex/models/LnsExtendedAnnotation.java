package com.alsadex.models;

/**
 * A photo note as the notes screens show it (not stored itself): the note with its picture.
 */
public class LnsExtendedAnnotation {

    private final MvLnsPhotoNote note;

    public LnsExtendedAnnotation(MvLnsPhotoNote note) {
        this.note = note;
    }

    public MvLnsPhotoNote getNote() {
        return note;
    }

    /** The picture's URI. */
    public String getUri() {
        return note.getUri();
    }
}
