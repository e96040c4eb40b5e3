package com.alsadex.common.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsadex.theme.style.LnsAdapterFlags;

/**
 * A title and a second line under it, on the header colour of a style.
 */
public class TitleBlock extends LinearLayout {

	private final TextView titleView;
	private final TextView subtitleView;

	public TitleBlock(Context context) {
		this(context, null);
	}

	public TitleBlock(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		titleView = new TextView(context);
		titleView.setTextSize(18);
		addView(titleView);
		subtitleView = new TextView(context);
		subtitleView.setVisibility(GONE);
		addView(subtitleView);
	}

	public void setDesign(LnsAdapterFlags design) {
		setBackgroundColor(design.getHeaderColor());
		titleView.setTextColor(design.getHeaderTextColor());
		subtitleView.setTextColor(design.getHeaderTextColor());
	}

	public void setTitle(String text) {
		titleView.setText(text);
	}

	/**
	 * The second line shows only once it has a text.
	 */
	public void setSubtitle(String text) {
		subtitleView.setText(text);
		subtitleView.setVisibility(text == null ? GONE : VISIBLE);
	}
}
