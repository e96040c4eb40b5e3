/*
 * Gathers, from the event's database, the adverts of every advert config whose type matches the
 * given position, and cycles them on a Handler tied to the main looper. load fills the list and
 * shows the first advert. resume schedules the rotation only when there are two or more adverts,
 * and pause cancels it. The list, the current index and the running flag are shared by these calls
 * and the posted Runnable, which runs on the main thread like the view updates it makes.
 */
package com.alsadex.modules.basic;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.alsadex.Application;
import com.alsadex.common.ImageUtils;
import com.alsadex.common.ui.views.imageviews.AdvertImageView;
import com.alsadex.dao.AdvertConfigDao;
import com.alsadex.dao.AdvertDao;
import com.alsadex.dao.DaoSession;
import com.alsadex.lns.BaseModule;
import com.alsadex.models.Advert;
import com.alsadex.models.AdvertConfig;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the event's adverts for one place of a screen ("TOP" or "BOT": the type of their advert
 * config) in an AdvertImageView, one after the other while the screen is resumed; a tap opens the
 * advert's link. Without adverts the view stays hidden.
 */
class AdvertLoader {

	/**
	 * Ten seconds between adverts; each run of next posts itself again after this delay.
	 */
	private static final long ROTATION_MS = 10000;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final List<Advert> adverts = new ArrayList<Advert>();

	private AdvertImageView view;

	private int current;

	private boolean running;

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			// Wraps with modulo, so with 3 adverts the index goes 0, 1, 2, 0. Only resume posts
			// this Runnable, and only when there are two or more adverts, so the size is never
			// zero here.
			current = (current + 1) % adverts.size();
			show(adverts.get(current));
			handler.postDelayed(this, ROTATION_MS);
		}
	};

	public void load(GEBasicFragment fragment, BaseModule module, AdvertImageView view, String position) {
		// Cancels the rotation of an earlier load before the list is cleared, so a pending
		// Runnable never indexes into an empty list.
		pause();
		this.view = view;
		adverts.clear();
		DaoSession session = Application.getInstance().getDaoSession(fragment.getEventId());
		for (AdvertConfig config : session.getAdvertConfigDao().queryBuilder()
				.where(AdvertConfigDao.Properties.Type.eq(position)).list()) {
			adverts.addAll(session.getAdvertDao().queryBuilder()
					.where(AdvertDao.Properties.ConfigId.eq(config.getId())).list());
		}
		if (adverts.isEmpty()) {
			view.setVisibility(View.GONE);
		} else {
			current = 0;
			show(adverts.get(0));
			// With a single advert resume posts nothing, so that advert stays on screen. pause has
			// reset running, so resume is free to start a new rotation.
			resume();
		}
	}

	public void pause() {
		running = false;
		handler.removeCallbacks(next);
	}

	public void resume() {
		// The running flag keeps repeated resume calls from posting next twice, which would double
		// the pace.
		if (!running && adverts.size() > 1) {
			running = true;
			handler.postDelayed(next, ROTATION_MS);
		}
	}

	private void show(final Advert advert) {
		// Set on every show, because load may have hidden this view when a position had no
		// adverts.
		view.setVisibility(View.VISIBLE);
		// An advert without an image keeps the previous picture; images are read from the local
		// file path ImageUtils gives.
		if (!TextUtils.isEmpty(advert.getImg())) {
			Picasso.with(view.getContext()).load(new File(ImageUtils.getImagePath(advert.getImg()))).into(view);
		}
		// A null listener drops the tap left by an earlier advert that had a link.
		view.setOnClickListener(TextUtils.isEmpty(advert.getLink()) ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(advert.getLink())));
			}
		});
	}
}
