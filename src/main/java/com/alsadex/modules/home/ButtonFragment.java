/*
 * Lays out a module's screen like its home button. createPresenter styles it by the module's name.
 * bindViews finds the icon, title and subtitle views, and onLoadResult fills them from the loaded
 * ButtonModule. Subclasses only supply createDataModel.
 */
package com.alsadex.modules.home;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsadex.common.image.ImageLoader;
import com.alsadex.lns.ButtonModule;
import com.alsadex.modules.basic.GEBasicFragment;
import com.alsadex.theme.style.LnsAdapterFlags;
import com.heidelberg.diabeteskongress.R;

/**
 * The screen of a module whose content is what its home button holds: icon, title, subtitle.
 */
public abstract class ButtonFragment<T extends ButtonModule> extends GEBasicFragment<T, LnsAdapterFlags> {

	private ImageView iconView;
	private TextView titleView;
	private TextView subtitleView;

	@Override
	public int getLayoutId() {
		return R.layout.module_button;
	}

	@Override
	protected LnsAdapterFlags createPresenter() {
		return new ButtonStyle(getEventId(), getDataModel().getModuleName());
	}

	@Override
	protected void bindViews(View parent) {
		super.bindViews(parent);
		iconView = (ImageView) parent.findViewById(R.id.module_button_icon);
		titleView = (TextView) parent.findViewById(R.id.module_button_title);
		subtitleView = (TextView) parent.findViewById(R.id.module_button_subtitle);
	}

	@Override
	protected void onLoadResult(Object data) {
		// The base class handles the result first; then the button's texts are set.
		super.onLoadResult(data);
		ButtonModule module = getDataModel();
		titleView.setText(module.getTitle());
		subtitleView.setText(module.getSubtitle());
		// Without an icon URL the view keeps whatever it already shows.
		if (!TextUtils.isEmpty(module.getIcon())) {
			ImageLoader.with(getActivity()).load(module.getIcon()).into(iconView);
		}
	}
}
