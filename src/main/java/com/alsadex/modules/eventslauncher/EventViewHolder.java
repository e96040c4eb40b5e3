package com.alsadex.modules.eventslauncher;

import android.view.View;
import android.widget.ImageView;

import com.alsadex.common.ui.views.DotProgressBar;
import com.alsadex.common.ui.views.textviews.SubtitableTextView;

/** The views of a row of the events list, and the event it shows (negative: none yet). */
class EventViewHolder {

	SubtitableTextView titleView;
	ImageView iconView;
	DotProgressBar progressBar;
	View rootView;
	long eventId = -1;
}
