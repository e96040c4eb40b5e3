/*
 * Collects a free-text note for a selected passage and stores it as a note annotation. newInstance
 * copies the selection's field, visit, text, offsets and timestamp into the arguments.
 * onCreateDialog shows the selected text as the title over an edit box. Tapping OK rebuilds an
 * annotation from those arguments under a new id and saves it. It then marks the current event's
 * visit for sync and posts a refresh.
 */
package com.alsadex.common.ui.dialogs.lns;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.alsadex.Application;
import com.alsadex.common.events.refresh.DataRefreshEvent;
import com.alsadex.models.MvLnsAnnotationNote;
import com.alsadex.modules.lns.AnnotationFactory;
import com.heidelberg.diabeteskongress.R;

import de.greenrobot.event.EventBus;

/**
 * Asks for the note of a text selection of an entity's field, then saves the annotation.
 */
public class AnnotationNoteDialog extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Created in onCreateDialog and read in onClick. It is made anew each time the dialog is
     * rebuilt.
     */
    private EditText noteView;

    /**
     * Only the selection's data is copied, not the annotation object, so its id and any note are
     * not carried over.
     */
    public static AnnotationNoteDialog newInstance(MvLnsAnnotationNote annotation) {
        Bundle args = new Bundle();
        args.putLong("field_id", annotation.getFieldId());
        args.putLong("visit_id", annotation.getVisitId());
        args.putString("text", annotation.getText());
        args.putInt("offset_start", annotation.getOffsetStart());
        args.putInt("length", annotation.getLength());
        args.putLong("timestamp", annotation.getTimestamp());
        AnnotationNoteDialog dialog = new AnnotationNoteDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        noteView = new EditText(getActivity());
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("text"))
                .setView(noteView)
                .setPositiveButton(R.string.ok, this)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Bundle args = getArguments();
        // The id comes from AnnotationFactory, so the passed annotation's own id is not used.
        MvLnsAnnotationNote annotation = new MvLnsAnnotationNote(AnnotationFactory.newNoteId());
        annotation.setFieldId(args.getLong("field_id"));
        annotation.setVisitId(args.getLong("visit_id"));
        annotation.setStabilo(false);
        annotation.setText(args.getString("text"));
        annotation.setOffsetStart(args.getInt("offset_start"));
        annotation.setLength(args.getInt("length"));
        annotation.setTimestamp(args.getLong("timestamp"));
        annotation.setNote(noteView.getText().toString());
        // Saved in the current event's session, and the current event is then flagged for sync.
        // Saving comes first, so subscribers to the refresh event read the new row.
        Application.getInstance().getCurrentDaoSession().getMvLnsAnnotationNoteDao().insertOrReplace(annotation);
        Application.getInstance().setMyVisitNeedsSync(Application.getInstance().getCurrentEventId(), true);
        EventBus.getDefault().post(new DataRefreshEvent());
    }
}
