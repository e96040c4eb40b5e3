/*
 * Shows the credits screen. bindViews finds the logo, text and banner views. Once the content is
 * loaded, onLoadResult lets CreditsInfo.populate call back into the setters, which fill the views
 * from resources or URLs. Each image setter also sets or clears that view's tap through setLink,
 * so the setters depend on bindViews having run first.
 */
package com.alsadex.modules.credits;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsadex.common.image.ImageLoader;
import com.alsadex.modules.basic.GEBasicFragment;
import com.alsadex.modules.home.ButtonStyle;
import com.alsadex.theme.style.LnsAdapterFlags;
import com.alsadex.update.CreditsInfo;
import com.heidelberg.diabeteskongress.R;

import timber.log.Timber;

/**
 * The credits: a logo, a text and a banner on its colour, as CreditsInfo sets them; the logo and
 * the banner open their links.
 */
public class CreditsFragment extends GEBasicFragment<CreditsInfo, LnsAdapterFlags> {

	private ImageView logoView;
	private TextView textView;
	private ImageView bannerView;

	public static CreditsFragment newInstance() {
		return new CreditsFragment();
	}

	@Override
	public int getLayoutId() {
		return R.layout.module_credits;
	}

	@Override
	protected LnsAdapterFlags createPresenter() {
		// Styled and titled as the credits module's home button.
		return new ButtonStyle(getEventId(), CreditsInfo.getModuleKey());
	}

	@Override
	protected CreditsInfo createDataModel() {
		return new CreditsInfo(getEventId());
	}

	@Override
	protected void bindViews(View parent) {
		super.bindViews(parent);
		logoView = (ImageView) parent.findViewById(R.id.credits_logo);
		textView = (TextView) parent.findViewById(R.id.credits_text);
		bannerView = (ImageView) parent.findViewById(R.id.credits_banner);
	}

	@Override
	protected void onLoadResult(Object data) {
		// The base class handles the result first; populate then fills the views bound in
		// bindViews.
		super.onLoadResult(data);
		getDataModel().populate(this);
	}

	public void setLogo(int drawableId, String link) {
		logoView.setImageResource(drawableId);
		setLink(logoView, link);
	}

	public void setLogoUrl(String url, String link) {
		loadImage(url, logoView);
		setLink(logoView, link);
	}

	public void setBanner(int drawableId, String link, int color) {
		bannerView.setImageResource(drawableId);
		// The colour shows around and behind the banner image.
		bannerView.setBackgroundColor(color);
		setLink(bannerView, link);
	}

	public void setBannerUrl(String url, String link, int color) {
		loadImage(url, bannerView);
		bannerView.setBackgroundColor(color);
		setLink(bannerView, link);
	}

	public void setText(int stringId) {
		textView.setText(stringId);
	}

	public void setText(String text) {
		textView.setText(text);
	}

	private void loadImage(String url, ImageView view) {
		// Clearing on an empty URL stops an earlier image from staying when there is none now.
		if (TextUtils.isEmpty(url)) {
			view.setImageDrawable(null);
		} else {
			ImageLoader.with(getActivity()).load(url).into(view);
		}
	}

	private void setLink(View view, final String link) {
		// An empty link removes any earlier listener, so a tap does nothing.
		if (TextUtils.isEmpty(link)) {
			view.setOnClickListener(null);
			return;
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// ActivityNotFoundException is caught and logged, so a link that no installed
					// app can open leaves the screen as it is.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
				} catch (ActivityNotFoundException e) {
					Timber.w(e, "No app opens %s", link);
				}
			}
		});
	}
}
