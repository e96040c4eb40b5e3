/*
 * Builds one spannable text: the title first, then each non-empty subtitle on its own line at 80%
 * size.
 */
package com.alsadex.common.ui.views.textviews;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A title with lines under it in a smaller size; empty lines are left out.
 */
public class SubtitableTextView extends TextView {

	public SubtitableTextView(Context context) {
		super(context);
	}

	public SubtitableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTexts(String title, String... subtitles) {
		// A null title becomes empty, so the text can then start with a newline.
		SpannableStringBuilder text = new SpannableStringBuilder(title == null ? "" : title);
		for (String subtitle : subtitles) {
			if (!TextUtils.isEmpty(subtitle)) {
				int start = text.length();
				text.append('\n').append(subtitle);
				// Example: setTexts("Talk", "", "Room 2") skips "", start is 4, and the span
				// covers "\nRoom 2" from 4 to 11.
				text.setSpan(new RelativeSizeSpan(0.8f), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		setText(text);
	}
}
