/*
 * Backs the plan grid, where each cell shows a plan's thumbnail as a square of the column width,
 * with the plan's name under it. The grid reads cells through getView. setPlans replaces the list
 * and first closes the old one if it implements Closeable. setColumnWidth resizes cells, and both
 * setters call notifyDataSetChanged so the grid rebinds.
 */
package com.alsadex.modules.map.list;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsadex.common.image.ImageLoader;
import com.alsadex.models.Plan;
import com.heidelberg.diabeteskongress.R;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

public class PlanAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<Plan> plans;
    private int columnWidth;

    public PlanAdapter(Activity activity, List<Plan> plans, int columnWidth) {
        this.plans = plans;
        this.activity = activity;
        try {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } catch (Exception e) {
        }
        this.columnWidth = columnWidth;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, which is the state after the fragment's onStop calls
        // setPlans(null).
        return plans == null ? 0 : plans.size();
    }

    @Override
    public Object getItem(int position) {
        return getPlan(position);
    }

    public Plan getPlan(int position) {
        // Performs no null or range check, so callers must pass a position below getCount().
        return plans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New cells store their holder in the view tag, so recycled cells skip the findViewById
        // lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.module_map_items, null);
            holder = new ViewHolder(this);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.picture_thumb);
            holder.title = (TextView) convertView.findViewById(R.id.picture_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The size is set on every bind so that recycled cells pick up a width changed by
        // setColumnWidth.
        holder.thumbnail.getLayoutParams().height = columnWidth;
        holder.thumbnail.getLayoutParams().width = columnWidth;
        Plan plan = plans.get(position);
        if (!TextUtils.isEmpty(plan.getName())) {
            holder.title.setText(plan.getName());
            // A recycled cell may have had its title hidden by a nameless plan, so visibility is
            // restored here.
            if (holder.title.getVisibility() != View.VISIBLE) {
                holder.title.setVisibility(View.VISIBLE);
            }
        } else {
            holder.title.setVisibility(View.GONE);
        }

        // The placeholder also replaces any image left in a recycled cell by an earlier plan.
        if (!TextUtils.isEmpty(plan.getThumbUrl())) {
            ImageLoader.load(activity, plan.getThumbUrl()).fit().centerCrop().into(holder.thumbnail);
        } else {
            holder.thumbnail.setImageResource(R.drawable.ic_action_map_placeholder_holo_light);
        }
        return convertView;
    }

    public void setPlans(List<Plan> plans) {
        // The outgoing list is closed before it is replaced, and a close failure is only printed.
        if (this.plans != null && this.plans instanceof Closeable) {
            try {
                ((Closeable) this.plans).close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.plans = plans;
        notifyDataSetChanged();
    }

    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
        notifyDataSetChanged();
    }
}
