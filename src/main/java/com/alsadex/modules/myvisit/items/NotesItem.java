/*
 * A visit row that opens the notes screen. Its icon is a document drawable tinted with the
 * configured text color, and a tap pushes a new MyVisitNotesFragment.
 */
package com.alsadex.modules.myvisit.items;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

import com.alsadex.Application;
import com.alsadex.theme.style.LnsAdapterFlags;
import com.alsadex.modules.basic.GEMainActivity;
import com.alsadex.modules.myvisit.notes.MyVisitNotesFragment;
import com.alsadex.utils.DrawableUtils;
import com.heidelberg.diabeteskongress.R;

public class NotesItem extends VisitItem {

    /**
     * Must be a GEMainActivity, because execute casts it to push the notes fragment under the tag
     * visit_notes.
     */
    private Activity activity;

    public NotesItem(Activity context, LnsAdapterFlags displayConfig) {
        super(Application.getInstance().getString(R.string.notes),
                Application.getInstance().getString(R.string.visit_desc_notes),
                DrawableUtils.tint(ContextCompat.getDrawable(context, R.drawable.ic_action_document_holo_dark), displayConfig.getTextColor()));
        this.activity = context;
    }

    @Override
    public void execute() {
        MyVisitNotesFragment notesFragment = new MyVisitNotesFragment();
        ((GEMainActivity) activity).pushFragment(notesFragment,
                "visit_notes");
    }
}
