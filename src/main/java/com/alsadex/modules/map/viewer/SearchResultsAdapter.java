/*
 * Lists a map marker's LNS entities and its plans, excluding the marker's own map, in a list with
 * sticky headers, placing plans first. getItem maps a flat position onto the two lists, and
 * getHeaderId splits the positions into a plan section and an entity section. Headers and rows are
 * single text views styled in code and reused through holder tags.
 */
package com.alsadex.modules.map.viewer;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.alsadex.update.MenuLoader;
import com.alsadex.lns.MapModule;
import com.alsadex.models.LnsEntity;
import com.alsadex.models.Plan;
import com.alsadex.modules.map.gl.MapMarker;
import com.alsadex.utils.CollectionUtils;
import com.alsadex.utils.DisplayUtils;
import com.heidelberg.diabeteskongress.R;

import java.util.List;

/**
 * The Class SearchResultsAdapter provides a sticky list of search results,
 * divided into plans and LNS entities.
 */
class SearchResultsAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    final MapViewerFragment fragment;
    private LayoutInflater inflater;
    private List<Plan> plans;
    private List<LnsEntity> lnsList;
    private Context context;

    SearchResultsAdapter(MapViewerFragment f,Context activity, MapMarker marker) {
        super();
        fragment=f;
        context = activity;
        inflater = LayoutInflater.from(activity);
        lnsList = marker.getLnsList();
        // Plans for the marker's own map are excluded, so the list only offers switching to other
        // maps.
        plans = marker.getPlansWithoutCurrentMapId(marker.getMapId());
    }

    @Override
    public int getCount() {
        // A null or empty list contributes zero, so a marker with neither list yields an empty
        // adapter.
        int count = 0;
        if (!CollectionUtils.isEmpty(lnsList)) {
            count += lnsList.size();
        }
        if (!CollectionUtils.isEmpty(plans)) {
            count += plans.size();
        }
        return count;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getHeaderView(int i, View view, ViewGroup viewGroup) {
        HeaderHolder holder;

        if (view == null) {
            holder = new HeaderHolder(this);

            // Inflated against the parent without attaching, so the parent's layout parameters
            // apply while the sticky list adds the view itself.
            TextView v = (TextView) inflater.inflate(R.layout.textview_template, viewGroup, false);
            holder.title = v;
            holder.title.setTextColor(fragment.getResources().getColor(R.color.quasi_white));
            holder.title.setClickable(false);
            holder.title.setFocusable(false);
            holder.title.setFocusableInTouchMode(false);
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            holder.title.setPadding(DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(4));
            // Colour 0 gives the header a transparent background.
            holder.title.setBackgroundDrawable(new ColorDrawable(0));

            v.setTag(holder);
            view = v;
        } else {
            holder = (HeaderHolder) view.getTag();
        }

        Object o = getItem(i);

        if (o instanceof Plan) {
            // The plan header uses the title of the menu button for the map module key. An entity
            // header uses its own module's name, and both end with a colon.
            holder.title.setText(MenuLoader.getInstance().findButton(MapModule.getModuleKey()).getTitle() + ":");
        } else if (o instanceof LnsEntity) {
            holder.title.setText(((LnsEntity) o).getLnsModule().getName() + ":");
        }
        return view;
    }

    @Override
    public long getHeaderId(int i) {
        Object o = getItem(i);

        long id;
        if (o instanceof Plan) {
            // Any item that is not a Plan falls into section 2, so headers change exactly where
            // plans end.
            id = 1;
        } else {
            id = 2;
        }

        return id;
    }

    @Override
    public Object getItem(int i) {
        // With 3 plans and 2 entities, positions 0 to 2 return plans, position 3 returns
        // lnsList.get(0) and position 4 returns lnsList.get(1). When plans is null the offset is
        // zero.
        if (plans == null || i >= plans.size()) {
            return lnsList.get(i - (plans == null ? 0 : plans.size()));
        } else {
            return plans.get(i);
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ItemHolder holder;

        if (view == null) {
            holder = new ItemHolder(this);
            TextView v = (TextView) inflater.inflate(R.layout.textview_template, viewGroup, false);
            holder.title = v;
            holder.title.setTextColor(fragment.getResources().getColor(R.color.quasi_white));
            holder.title.setClickable(false);
            holder.title.setFocusable(false);
            holder.title.setFocusableInTouchMode(false);
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            // The selector drawable gives rows pressed feedback, which headers lack because they
            // use a transparent background.
            holder.title.setBackgroundDrawable(ContextCompat.getDrawable(fragment.getActivity(), R.drawable.list_selector_grey));
            holder.title.setGravity(Gravity.CENTER_VERTICAL);
            holder.title.setPadding(DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8));

            view = v;
            view.setTag(holder);
        } else {
            holder = (ItemHolder) view.getTag();
        }

        Object o = getItem(i);

        if (o instanceof Plan) {
            holder.title.setText(((Plan) o).getName());
        } else {
            holder.title.setText(((LnsEntity) o).getTitle());
        }

        return view;
    }


}
