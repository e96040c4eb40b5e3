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

	private final TextView textView1;
	private final TextView textView2;

	public TitleBlock(Context context) {
		this(context, null);
	}

	public TitleBlock(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		textView1 = new TextView(context);
		textView1.setTextSize(18);
		addView(textView1);
		textView2 = new TextView(context);
		textView2.setVisibility(GONE);
		addView(textView2);
	}

	public void setDesign(LnsAdapterFlags design) {
		setBackgroundColor(design.getHeaderColor());
		textView1.setTextColor(design.getHeaderTextColor());
		textView2.setTextColor(design.getHeaderTextColor());
	}

	public void setTextView1(String text) {
		textView1.setText(text);
	}

	/**
	 * The second line shows only once it has a text.
	 */
	public void setTextView2(String text) {
		textView2.setText(text);
		textView2.setVisibility(text == null ? GONE : VISIBLE);
	}
}
