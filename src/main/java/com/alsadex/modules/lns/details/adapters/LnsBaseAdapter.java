/*
 * Adapter for an entity's field list in the details screen. Rows for entities and tag-entities
 * fields go to a shared LnsEntityLinkAdapter registered with the dispatcher; getOwnView draws a
 * label and value row. Sticky headers group rows by section id and show the section name.
 * Annotations come from the entity's single visit. Choosing highlight or note on a selection posts
 * an AnnotationSelectionEvent on the default EventBus. The position lookups give rows for a field
 * id or section, for scrolling.
 */
package com.alsadex.modules.lns.details.adapters;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsadex.Application;
import com.alsadex.common.actions.AddressAction;
import com.alsadex.common.actions.EmailAction;
import com.alsadex.common.actions.Executable;
import com.alsadex.common.actions.PhoneAction;
import com.alsadex.common.actions.UrlAction;
import com.alsadex.common.events.annotation.AnnotationSelectionEvent;
import com.alsadex.libs.delegateadapter.DelegateAdapterDispatcher;
import com.alsadex.libs.delegateadapter.ViewType;
import com.alsadex.models.LnsEntity;
import com.alsadex.models.LnsField;
import com.alsadex.models.LnsFieldDescription;
import com.alsadex.models.LnsSection;
import com.alsadex.models.MvLns;
import com.alsadex.models.MvLnsAnnotationNote;
import com.alsadex.modules.lns.AnnotationFactory;
import com.alsadex.modules.lns.details.adapters.entities.LnsEntityLinkAdapter;
import com.alsadex.theme.style.LnsAdapterFlags;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.heidelberg.diabeteskongress.R;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The fields of an entity's details, in sections: a link field shows the linked entity; a url,
 * e-mail, phone or address value opens it when tapped; a text can be selected to highlight or
 * annotate it (when the module has the stabilo action) and shows the annotations made on it. The
 * first row leaves the header's height free at its top.
 */
public class LnsBaseAdapter extends DelegateAdapterDispatcher implements StickyListHeadersAdapter {

    private final Context context;
    /**
     * When false, no value is selectable and no annotations are drawn.
     */
    private final boolean hasStabilo;
    private final LnsEntity entity;
    private final LnsAdapterFlags theme;
    private List<LnsField> fields;
    /**
     * Top padding for row 0 only. It is read the next time row 0 is drawn; setting it does not
     * redraw anything.
     */
    private int currentTopMargin;

    public LnsBaseAdapter(Context context, List<LnsField> fields, boolean hasStabilo, LnsEntity entity, LnsAdapterFlags theme) {
        super(LayoutInflater.from(context));
        this.context = context;
        this.fields = fields;
        this.hasStabilo = hasStabilo;
        this.entity = entity;
        this.theme = theme;
        LnsEntityLinkAdapter linkAdapter = new LnsEntityLinkAdapter();
        // Both link types share one delegate instance and use the text-and-image view type.
        register(LnsFieldDescription.TYPE_ENTITIES, ViewType.TEXT_IMAGEVIEW, linkAdapter);
        register(LnsFieldDescription.TYPE_TAGENTITIES, ViewType.TEXT_IMAGEVIEW, linkAdapter);
    }

    public void setNewData(List<LnsField> fields) {
        // The list is kept as given. Null is allowed and gives a count of 0.
        this.fields = fields;
        notifyDataSetChanged();
    }

    public void setCurrentTopMargin(int currentTopMargin) {
        this.currentTopMargin = currentTopMargin;
    }

    /** The position of a field, -1 when it is not shown. */
    public int getFieldPositionForField(Long fieldId) {
        // Scans rows in display order and returns the first row holding the field.
        for (int i = 0; i < getCount(); i++) {
            if (fields.get(i).getId().equals(fieldId)) {
                return i;
            }
        }
        return -1;
    }

    /** The position of a section's first field, -1 when none is shown. */
    public int getFieldPositionForSection(LnsSection section) {
        for (int i = 0; i < getCount(); i++) {
            // Calls equals on the section's id, so fields without a section id never match. The
            // result is the section's first row in list order.
            if (section.getId().equals(fields.get(i).getLnsFieldDescription().getIdSection())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return fields == null ? 0 : fields.size();
    }

    @Override
    public LnsField getItem(int position) {
        return fields.get(position);
    }

    @Override
    protected String getItemType(int position) {
        // The field description's type string picks the delegate that draws the row.
        return getItem(position).getLnsFieldDescription().getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Rows other than 0 get top padding 0, so a recycled view that was row 0 loses its margin.
        // For example, with a margin of 200, row 0 gets top padding 200 and the same view reused
        // at row 5 gets 0.
        view.setPadding(view.getPaddingLeft(), position == 0 ? currentTopMargin : 0, view.getPaddingRight(), view.getPaddingBottom());
        return view;
    }

    @Override
    protected View getOwnView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lns_details_field_item, parent, false);
        }
        final LnsField field = getItem(position);
        LnsFieldDescription description = field.getLnsFieldDescription();
        TextView labelView = (TextView) convertView.findViewById(R.id.lns_field_label);
        final TextView valueView = (TextView) convertView.findViewById(R.id.lns_field_value);
        labelView.setText(description.getName());
        labelView.setTextColor(theme.getTextColor());
        valueView.setTextColor(theme.getTextColor());

        String type = description.getType();
        String value = field.getStringValue();
        final Executable action = createAction(type, value, description.getName());
        // Reset on every bind, because a recycled view may have been selectable for an earlier
        // field.
        valueView.setTextIsSelectable(false);
        // HTML values are rendered from markup and are never selectable or annotated.
        if (LnsFieldDescription.TYPE_HTML.equals(type) || LnsFieldDescription.TYPE_HTMLI18N.equals(type)) {
            valueView.setText(value == null ? null : Html.fromHtml(value));
        } else if (hasStabilo && action == null) {
            valueView.setText(annotated(field, value), TextView.BufferType.SPANNABLE);
            valueView.setTextIsSelectable(true);
            valueView.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // Item id 1 is highlight and 2 is note. The event carries this id, so
                    // subscribers tell the two choices apart by these numbers.
                    menu.add(Menu.NONE, 1, Menu.NONE, R.string.annotation_highlight);
                    menu.add(Menu.NONE, 2, Menu.NONE, R.string.annotation_note);
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // False: the menu is left as built in onCreateActionMode.
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    // The event carries the value view, the chosen item id and the field;
                    // finishing the mode then closes the selection bar.
                    EventBus.getDefault().post(new AnnotationSelectionEvent(valueView, item.getItemId(), field));
                    mode.finish();
                    return true;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                }
            });
        } else {
            valueView.setText(value);
        }
        if (action != null) {
            valueView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.execute();
                }
            });
        }
        return convertView;
    }

    private Executable createAction(String type, String value, String title) {
        // An empty value or a missing type gives no action, so the value is not tappable.
        if (TextUtils.isEmpty(value) || type == null) {
            return null;
        }
        switch (type) {
            case LnsFieldDescription.TYPE_URL:
                // A URL action also gets the field name as title and the current event id.
                return UrlAction.create(context, value, title, Application.getInstance().getCurrentEventId());
            case LnsFieldDescription.TYPE_EMAIL:
                return new EmailAction(context, value);
            case LnsFieldDescription.TYPE_PHONE:
                return new PhoneAction(context, value);
            case LnsFieldDescription.TYPE_ADDRESS:
                return new AddressAction(context, value);
            default:
                return null;
        }
    }

    /** The value with the visit's annotations of the field. */
    private CharSequence annotated(LnsField field, String value) {
        // A null value becomes empty text, so every span below is clamped to 0..0.
        SpannableString text = new SpannableString(value == null ? "" : value);
        MvLns visit = entity.getSingleVisit();
        if (visit != null) {
            // Only the visit's non-deleted annotations count, and only those on this field with
            // both an offset and a length.
            for (MvLnsAnnotationNote annotation : visit.getNonDeletedAnnotationNotes()) {
                if (field.getId().equals(annotation.getFieldId()) && annotation.getOffsetStart() != null && annotation.getLength() != null) {
                    // Both ends are clamped to the text. With a length of 10, offset 8 and
                    // annotation length 5 give 8..10. Offset 12 gives an empty span at 10.
                    int start = Math.min(annotation.getOffsetStart(), text.length());
                    int end = Math.min(start + annotation.getLength(), text.length());
                    // Inclusive at both ends, so text inserted at a span's edge joins the span.
                    text.setSpan(AnnotationFactory.createSpan(annotation.getStabilo(), annotation), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
        }
        return text;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Colours are applied only when a header view is inflated; recycled headers keep them.
            convertView = inflater.inflate(R.layout.list_separator, parent, false);
            convertView.setBackgroundColor(theme.getHeaderColor());
            ((TextView) convertView).setTextColor(theme.getHeaderTextColor());
        }
        String section = getItem(position).getLnsFieldDescription().getSectionName();
        ((TextView) convertView).setText(section);
        // A field without a section name gets a hidden header.
        convertView.setVisibility(TextUtils.isEmpty(section) ? View.GONE : View.VISIBLE);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        Long section = getItem(position).getLnsFieldDescription().getIdSection();
        // Fields without a section id all share header id -1, which groups them under one header.
        return section == null ? -1 : section;
    }
}
