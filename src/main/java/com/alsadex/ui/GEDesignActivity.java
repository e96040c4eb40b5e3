/*
 * Base activity that routes its resources through a DesignContext for the current event, so theme
 * colors and the default font come from that event's design. The final onCreate fixes the order:
 * load the design, request the progress feature, apply theme and font, run the platform onCreate,
 * then call the subclass's initContent.
 */
package com.alsadex.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Window;

import com.alsadex.Application;
import com.heidelberg.diabeteskongress.R;

import de.greenrobot.event.EventBus;
import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class GEDesignActivity extends ActionBarActivity {

	private DesignContext designContext;

	@Override
	protected void attachBaseContext(Context base) {
		designContext = new DesignContext(base);
		// The Calligraphy wrapper sits on top of the design context, so resource lookups still
		// reach the design.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(designContext));
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {

		// Has to run before setupFont, whose font string is read through the design resources.
		designContext.setEventId(getEventId());
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setTheme(getThemeId());
		setupFont();

		super.onCreate(savedInstanceState);

		initContent(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// The design context stops listening for design changes with its screen, so both can be freed.
		EventBus.getDefault().unregister(designContext);
		super.onDestroy();
	}

	private void setupFont() {

		CalligraphyConfig.Builder fontBuilder = new CalligraphyConfig.Builder()
				.setFontAttrId(R.attr.fontPath);

		String defaultFont = getString(R.string.ge_font_default);
		if (!TextUtils.isEmpty(defaultFont)) {
			fontBuilder.setDefaultFontPath(defaultFont);
		}

		CalligraphyConfig.initDefault(fontBuilder.build());
	}

	/**
	 * Uses the key_event_id intent extra, falling back to the application's current event id when
	 * there is no intent or no extra.
	 */
	public long getEventId() {
		return getIntent() == null ? Application.getInstance()
				.getCurrentEventId() : getIntent().getLongExtra("key_event_id",
				Application.getInstance()
						.getCurrentEventId());
	}

	protected abstract void initContent(Bundle savedInstanceState);

	protected abstract int getThemeId();
}
