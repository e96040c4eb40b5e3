/*
 * Lists map plans for the plan chooser dialog, with one row per plan showing its name and, when
 * the plan has one, a thumbnail.
 */
package com.alsadex.modules.myvisit.items;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.squareup.picasso.Target;
import com.alsadex.common.image.ImageLoader;
import com.alsadex.models.Plan;
import com.heidelberg.diabeteskongress.R;

import java.util.List;

public class PlanAdapter extends BaseAdapter {

	private List<Plan> plans;
	private LayoutInflater inflater;
	private Context context;

	public PlanAdapter(Context context, List<Plan> plans) {
		this.context = context;
		this.plans = plans;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		int returnValue;

		// A null plan list is shown as empty.
		if (plans == null) {
			returnValue = 0;
		} else {
			returnValue = plans.size();
		}

		return returnValue;
	}

	@Override
	public Object getItem(int position) {
		return getPlan(position);
	}

	/**
	 * Assumes a non-null list and a position below getCount.
	 */
	public Plan getPlan(int position) {
		return plans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlanViewHolder holder;
		// Rows are recycled: the inflated layout's root is itself the TextView, stored in a
		// PlanViewHolder tag so that reused rows skip the setup.
		if (convertView == null) {
			holder = new PlanViewHolder(this);
			convertView = inflater.inflate(R.layout.item_image_text, parent, false);
			holder.text = (TextView) convertView;
			convertView.setTag(holder);
		} else {
			holder = (PlanViewHolder) convertView.getTag();
		}

		Plan plan = getPlan(position);
		holder.text.setText(plan.getName());
		// Plans without a thumbnail URL make no image request; others load the image scaled to a
		// square of icon_list_size pixels.
		if (!TextUtils.isEmpty(plan.getThumbUrl())) {
			int dimen = context.getResources().getDimensionPixelSize(R.dimen.icon_list_size);
			ImageLoader.with(context).load(plan.getThumbUrl()).resize(dimen, dimen).into((Target) holder.text);
		}
		return convertView;
	}
}
