/*
 * A visit record with five getters, one per note kind, each copying that kind's notes into a new
 * list without the ones flagged deleted, so deleted notes stay stored but are left out for
 * callers.
 */
package com.alsadex.models;

import com.alsadex.utils.BooleanUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The visit record of one entity ("my visit"): its favourite, check and rating flags and its notes.
 */
public class MvLns extends MvLnsBase {

    public MvLns() {
        super();
    }

    public MvLns(Long id) {
        super(id);
    }

    /**
     * Arguments in column order, passed straight to the base class; the visit is tied to its
     * entity through entId.
     */
    public MvLns(Long id, String entId, Boolean favorite, Boolean checked, Integer note5, Long timestampChecked,
            Long timestampFavorite, Long timestampNote5) {
        super(id, entId, favorite, checked, note5, timestampChecked, timestampFavorite, timestampNote5);
    }

    /**
     * The result is a new list: adding to it or removing from it leaves the list getAnnotations
     * returns unchanged.
     */
    public List<MvLnsAnnotationNote> getNonDeletedAnnotationNotes() {
        List<MvLnsAnnotationNote> notes = new ArrayList<>();
        for (MvLnsAnnotationNote note : getAnnotations()) {
            // A note is kept unless BooleanUtils.isTrue says its isDeleted flag is set; the order
            // follows getAnnotations.
            if (!BooleanUtils.isTrue(note.getIsDeleted())) {
                notes.add(note);
            }
        }
        return notes;
    }

    public List<MvLnsPhotoNote> getNonDeletedPhotoNotes() {
        List<MvLnsPhotoNote> notes = new ArrayList<>();
        for (MvLnsPhotoNote note : getPhotos()) {
            if (!BooleanUtils.isTrue(note.getIsDeleted())) {
                notes.add(note);
            }
        }
        return notes;
    }

    public List<MvLnsVideoNote> getNonDeletedVideoNotes() {
        List<MvLnsVideoNote> notes = new ArrayList<>();
        for (MvLnsVideoNote note : getVideos()) {
            if (!BooleanUtils.isTrue(note.getIsDeleted())) {
                notes.add(note);
            }
        }
        return notes;
    }

    /**
     * The same filter over getAudioNotes; the notes come back in that list's order.
     */
    public List<MvLnsAudioNote> getNonDeletedAudioNotes() {
        List<MvLnsAudioNote> notes = new ArrayList<>();
        for (MvLnsAudioNote note : getAudioNotes()) {
            if (!BooleanUtils.isTrue(note.getIsDeleted())) {
                notes.add(note);
            }
        }
        return notes;
    }

    public List<MvLnsWrittenNote> getNonDeletedWrittenNotes() {
        List<MvLnsWrittenNote> notes = new ArrayList<>();
        for (MvLnsWrittenNote note : getWrittenNotes()) {
            if (!BooleanUtils.isTrue(note.getIsDeleted())) {
                notes.add(note);
            }
        }
        return notes;
    }
}
