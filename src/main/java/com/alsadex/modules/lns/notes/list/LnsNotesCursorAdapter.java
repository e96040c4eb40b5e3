/*
 * Sticky-header list adapter that shows one row per note entity from a cursor: the entity title
 * plus icons summarising that entity's single visit. newView inflates the row and caches its child
 * views in a NoteItemHolder stored as the tag. It also tints text and icons with the theme colour
 * and picks a background by view type. bindView turns the cursor row into an LnsEntity through the
 * DAO and attaches it to the DAO session before reading its visit. It then shows or hides the
 * rating icon and one icon per kind of non-deleted note.
 */
package com.alsadex.modules.lns.notes.list;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.alsadex.dao.DaoSession;
import com.alsadex.dao.LnsEntityDao;
import com.alsadex.theme.style.LnsAdapterFlags;
import com.alsadex.models.LnsEntity;
import com.alsadex.models.MvLns;
import com.alsadex.modules.lns.base.LnsCursorAdapter;
import com.heidelberg.diabeteskongress.R;

import java.util.List;

public class LnsNotesCursorAdapter extends LnsCursorAdapter implements StickyListHeadersAdapter {

    /**
     * DAO used to turn each cursor row into an LnsEntity; its session is attached to every entity
     * it reads here.
     */
    private LnsEntityDao entityDao;

    public LnsNotesCursorAdapter(final Context context, final Cursor c, final LnsEntityDao entityDao, final boolean
            highlightsFirst) {

        super(context, c, LnsAdapterFlags.getDefaultStyle(), highlightsFirst);
        this.entityDao = entityDao;
    }

    @Override
    public View newView(final Context pContext, final Cursor pCursor, final ViewGroup pParent) {
        // inflater and theme are inherited from LnsCursorAdapter.
        final View view = inflater.inflate(R.layout.lns_notes_list_item, pParent, false);
        final NoteItemHolder holder = new NoteItemHolder();

        assert view != null;
        holder.nameView = (TextView) view.findViewById(R.id.textview_lns_notes_item_name);
        holder.audioIcon = (ImageView) view.findViewById(R.id.imageview_lns_notes_item_audio);
        holder.note5Icon = (ImageView) view.findViewById(R.id.imageview_lns_notes_item_note5);
        holder.writtenNoteIcon = (ImageView) view.findViewById(R.id.imageview_lns_notes_item_writtennote);
        holder.videoIcon = (ImageView) view.findViewById(R.id.imageview_lns_notes_item_video);
        holder.stabiloIcon = (ImageView) view.findViewById(R.id.imageview_lns_notes_item_stabilo);
        holder.cameraIcon = (ImageView) view.findViewById(R.id.imageview_lns_notes_item_camera);
        holder.iconsContainer = view.findViewById(R.id.linearlayout_lns_notes_item_iconscontainer);
        // Stored as the tag so bindView can reach the child views without repeating findViewById
        // on every bind.
        view.setTag(holder);

        final int textColor = theme.getTextColor();

        holder.nameView.setTextColor(textColor);
        holder.stabiloIcon.setColorFilter(textColor);
        holder.writtenNoteIcon.setColorFilter(textColor);
        holder.cameraIcon.setColorFilter(textColor);
        holder.audioIcon.setColorFilter(textColor);
        holder.note5Icon.setColorFilter(textColor);
        holder.videoIcon.setColorFilter(textColor);

        // The background is chosen only here, from the view type at the cursor's current row.
        // bindView does not reset it, so a recycled row keeps its background, which stays correct
        // because ListView recycles views per view type.
        int viewType = getItemViewType(pCursor.getPosition());

        Drawable background = null;
        // Type 0 takes the plain item background, 1 the highlight background and 2 the visit
        // background; any other value leaves background null, which removes it.
        switch (viewType) {
            case 0:
                background = theme.getItemBackground();
                break;
            case 1:
                background = theme.getHighlightItemBackground();
                break;
            case 2:
                background = theme.getVisitItemBackground();
                break;
        }

        view.setBackgroundDrawable(background);

        return view;
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        final NoteItemHolder holder = (NoteItemHolder) view.getTag();
        // Offset 0 means the entity's columns are read starting from the first cursor column.
        final LnsEntity e = entityDao.readEntity(cursor, 0);
        e.__setDaoSession((DaoSession) entityDao.getSession());

        holder.nameView.setText(e.getTitle());

        bindVisits(e, holder);
    }

    private void bindVisits(final LnsEntity pEntity, final NoteItemHolder pHolder) {
        final MvLns visit = pEntity.getSingleVisit();
        // With no visit the whole icon row is hidden, so icons left visible on a recycled view do
        // not show.
        if (visit == null) {
            pHolder.iconsContainer.setVisibility(View.GONE);
        } else {
            pHolder.iconsContainer.setVisibility(View.VISIBLE);

            setStarRating(pHolder.note5Icon, visit.getNote5());
            setIconVisible(pHolder.stabiloIcon, visit.getNonDeletedAnnotationNotes());
            setIconVisible(pHolder.cameraIcon, visit.getNonDeletedPhotoNotes());
            setIconVisible(pHolder.videoIcon, visit.getNonDeletedVideoNotes());
            setIconVisible(pHolder.audioIcon, visit.getNonDeletedAudioNotes());
            setIconVisible(pHolder.writtenNoteIcon, visit.getNonDeletedWrittenNotes());
        }
    }

    /**
     * Maps a 0–5 rating to three images: 0 or 1 gives star_0, 4 or 5 gives star_10, and 2 or 3
     * fall to the default star_5; e.g. 3 shows star_5. Null, negative or values above 5 hide the
     * icon.
     */
    private void setStarRating(final ImageView pTarget, final Integer pNote5) {
        if (pNote5 == null || pNote5 < 0 || pNote5 > 5) {
            pTarget.setVisibility(View.GONE);
        } else {
            int resId;
            switch (pNote5) {
                case 0:
                case 1:
                    resId = R.drawable.ic_action_star_0_holo_dark;
                    break;
                case 4:
                case 5:
                    resId = R.drawable.ic_action_star_10_holo_dark;
                    break;
                default:
                    resId = R.drawable.ic_action_star_5_holo_dark;
            }

            pTarget.setVisibility(View.VISIBLE);
            pTarget.setImageResource(resId);
        }
    }

    /**
     * Takes a raw List so any kind of note list fits; only null or emptiness is checked, never the
     * contents.
     */
    private void setIconVisible(final ImageView pTarget, final List pElements) {
        if (pElements == null || pElements.isEmpty()) {
            pTarget.setVisibility(View.GONE);
        } else {
            pTarget.setVisibility(View.VISIBLE);
        }
    }
}
