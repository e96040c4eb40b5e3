/*
 * Shows an event's info record: banner, icon, name, period and place, or an empty view when there
 * is no record. The data model is keyed on the event id, and the presenter is a ButtonStyle for
 * the info module key. bindViews must run before onLoadResult, which uses the views without null
 * checks. Each load result refills the views from the model.
 */
package com.alsadex.modules.info;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsadex.common.image.ImageLoader;
import com.alsadex.lns.InfoModule;
import com.alsadex.models.InfoEvent;
import com.alsadex.modules.basic.GEBasicFragment;
import com.alsadex.modules.home.ButtonStyle;
import com.alsadex.theme.style.LnsAdapterFlags;
import com.alsadex.utils.DateUtils;
import com.heidelberg.diabeteskongress.R;

/**
 * The event's infos: banner, icon, name, dates (in the event's time zone) and place.
 */
public class InfoModuleFragment extends GEBasicFragment<InfoModule, LnsAdapterFlags> {

	private ImageView bannerView;
	private ImageView iconView;
	private TextView nameView;
	private TextView datesView;
	private TextView placeView;
	private View emptyView;

	@Override
	public int getLayoutId() {
		return R.layout.module_info;
	}

	@Override
	protected LnsAdapterFlags createPresenter() {
		return new ButtonStyle(getEventId(), InfoModule.getModuleKey());
	}

	@Override
	protected InfoModule createDataModel() {
		return new InfoModule(getEventId());
	}

	@Override
	protected void bindViews(View parent) {
		super.bindViews(parent);
		bannerView = (ImageView) parent.findViewById(R.id.info_banner);
		iconView = (ImageView) parent.findViewById(R.id.info_icon);
		nameView = (TextView) parent.findViewById(R.id.info_name);
		datesView = (TextView) parent.findViewById(R.id.info_dates);
		placeView = (TextView) parent.findViewById(R.id.info_place);
		emptyView = parent.findViewById(R.id.info_empty);
	}

	@Override
	protected void onLoadResult(Object data) {
		super.onLoadResult(data);
		InfoEvent info = getDataModel().getInfoEvent();
		// The empty view shows exactly when there is no record; the other views then keep what
		// they held.
		emptyView.setVisibility(info == null ? View.VISIBLE : View.GONE);
		if (info == null) {
			return;
		}
		nameView.setText(info.getName());
		placeView.setText(info.getPlace());
		// The period is set only when both ends are known. Otherwise the dates view keeps its
		// earlier text, or the layout's text on the first load.
		if (info.getStart() != null && info.getEnd() != null) {
			datesView.setText(DateUtils.formatPeriod(info.getStart(), info.getEnd(), getDataModel().getTimeZone()));
		}
		loadImage(info.getIcon(), iconView);
		loadImage(info.getBanner(), bannerView);
	}

	private void loadImage(String url, ImageView view) {
		// A missing URL hides the image view; a non-empty one shows it and loads the image.
		view.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
		if (!TextUtils.isEmpty(url)) {
			ImageLoader.with(getActivity()).load(url).into(view);
		}
	}
}
