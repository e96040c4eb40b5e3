/*
 * Shows one entity's notes in a grid. refreshDataModel reads the entity's photo, written and
 * annotation notes from LnsRepository and swaps them into two shared lists. onLoadResult then sets
 * a new StaggeredGridViewAdapter that reads those lists: position 0 goes to the registered photo
 * delegate and each later position comes from the text list. getTitleKey and refreshDataModel read
 * the entity id from the arguments that newInstance sets. A photo kept from the camera starts the
 * load task again.
 */
package com.alsadex.modules.lns.notes.details;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.alsadex.lns.LnsRepository;
import com.alsadex.libs.delegateadapter.DelegateAdapterDispatcher;
import com.alsadex.models.LnsExtendedAnnotation;
import com.alsadex.models.MvLnsAnnotationNote;
import com.alsadex.models.MvLnsPhotoNote;
import com.alsadex.models.MvLnsWrittenNote;
import com.alsadex.modules.lns.base.GELnsBasicFragment;
import com.alsadex.modules.lns.camera.CameraActionBuilder;
import com.heidelberg.diabeteskongress.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The notes of one entity: the card of its photo notes, then its written notes and its
 * annotations (the text noted, with the note).
 */
public class LnsNotesDetailsFragment extends GELnsBasicFragment {

    private AbsListView listView;
    /**
     * These lists are final, so the adapter holds the same list objects while refreshDataModel
     * replaces their contents.
     */
    private final List<LnsExtendedAnnotation> photos = new ArrayList<>();
    private final List<CharSequence[]> texts = new ArrayList<>();

    public static LnsNotesDetailsFragment newInstance(String moduleId, String entityId) {
        Bundle args = new Bundle();
        args.putString("key_lns_module_id", moduleId);
        args.putString("key_entity_id", entityId);
        LnsNotesDetailsFragment fragment = new LnsNotesDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.lns_notes_details_layout;
    }

    @Override
    protected String getTitleKey() {
        LnsRepository repository = (LnsRepository) getDataModel();
        // Assumes the entity with that id can be loaded, because its title is read directly.
        return repository.loadEntity(getArguments().getString("key_entity_id")).getTitle();
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        listView = (AbsListView) view.findViewById(R.id.listView_list);
    }

    @Override
    protected Object refreshDataModel() {
        super.refreshDataModel();
        String entityId = getArguments().getString("key_entity_id");
        // The results are built in local lists first, so the shared lists are only changed inside
        // the short synchronized block below.
        List<LnsExtendedAnnotation> photos = new ArrayList<>();
        for (MvLnsPhotoNote note : LnsRepository.getPhotoNotes(getEventId(), entityId)) {
            photos.add(new LnsExtendedAnnotation(note));
        }
        List<CharSequence[]> texts = new ArrayList<>();
        for (MvLnsWrittenNote note : LnsRepository.getWrittenNotes(getEventId(), entityId)) {
            // A written note has no second line. The null later hides the note view.
            texts.add(new CharSequence[]{note.getWrittenNote(), null});
        }
        for (MvLnsAnnotationNote note : LnsRepository.getAnnotationNotes(getEventId(), entityId)) {
            // An annotation shows its text in curly quotes, with its note as the second line. For
            // example, a text of abc shows as “abc”.
            texts.add(new CharSequence[]{"\u201C" + note.getText() + "\u201D", note.getNote()});
        }
        synchronized (this) {
            this.photos.clear();
            this.photos.addAll(photos);
            this.texts.clear();
            this.texts.addAll(texts);
        }
        return null;
    }

    /** A photo taken for the entity (CameraActionBuilder) shows on its card. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a photo request that CameraActionBuilder.keep accepts triggers a reload. super
        // still sees every result.
        if (requestCode == CameraActionBuilder.REQUEST_PHOTO && CameraActionBuilder.keep(getActivity(), getEventId(), getArguments(), resultCode)) {
            startLoadTask();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onLoadResult(Object data) {
        // Each load result builds a fresh adapter with the photo delegate registered.
        StaggeredGridViewAdapter adapter = new StaggeredGridViewAdapter(LayoutInflater.from(getActivity()));
        adapter.register(new PhotoNotesDelegateAdapter());
        listView.setAdapter(adapter);
        super.onLoadResult(data);
    }

    /**
     * The photo card first, then one row per written note or annotation.
     */
    public class StaggeredGridViewAdapter extends DelegateAdapterDispatcher {

        StaggeredGridViewAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        public List<LnsExtendedAnnotation> getPhotosList() {
            return photos;
        }

        @Override
        protected String getItemType(int position) {
            // Position 0 is always the photo card. Every other position is a text row.
            return position == 0 ? "photo" : "text";
        }

        @Override
        public int getCount() {
            // The count includes the photo card, so it is at least 1 even when there are no texts.
            return texts.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Text rows are offset by the photo card: position 1 is texts[0].
            return position == 0 ? null : texts.get(position - 1);
        }

        @Override
        protected View getOwnView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            CharSequence[] text = texts.get(position - 1);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(text[0]);
            TextView noteView = (TextView) convertView.findViewById(android.R.id.text2);
            noteView.setText(text[1]);
            // GONE rather than empty text, so a one-line row leaves no blank second line.
            noteView.setVisibility(text[1] == null ? View.GONE : View.VISIBLE);
            return convertView;
        }
    }
}
