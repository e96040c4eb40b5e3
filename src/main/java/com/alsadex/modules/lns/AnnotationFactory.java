package com.alsadex.modules.lns;

import android.graphics.Color;
import android.text.style.BackgroundColorSpan;
import android.text.style.UnderlineSpan;

import com.alsadex.models.MvLnsAnnotationNote;

import java.util.UUID;

/**
 * Makes the annotations of an entity's field texts: their ids and the spans showing them.
 */
public final class AnnotationFactory {

    private AnnotationFactory() {
    }

    /**
     * A new annotation note id.
     */
    public static String newNoteId() {
        return UUID.randomUUID().toString();
    }

    /**
     * A highlight (stabilo) shows as a yellow background, a note as an underline.
     */
    public static Object createSpan(Boolean stabilo, MvLnsAnnotationNote annotation) {
        return Boolean.TRUE.equals(stabilo) ? new BackgroundColorSpan(Color.YELLOW) : new UnderlineSpan();
    }
}
