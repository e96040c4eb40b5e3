package com.alsadex.common.events.annotation;

import android.widget.TextView;

import com.alsadex.models.LnsField;

/**
 * Text selected in a field of an entity's details, to highlight (mode 1) or to annotate with a
 * note (any other mode).
 */
public class AnnotationSelectionEvent {

    public final TextView textView;
    public final int mode;
    public final LnsField field;

    public AnnotationSelectionEvent(TextView textView, int mode, LnsField field) {
        this.textView = textView;
        this.mode = mode;
        this.field = field;
    }
}
