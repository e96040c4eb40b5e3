/*
 * Shows an advert over the current screen for a campaign. show() reads the event's database for
 * the first config of type "banner", then for the first advert tied to that config, and shows its
 * image in a dialog titled with the campaign's name. If either query comes back empty, nothing is
 * shown.
 */
package com.alsadex.adverts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alsadex.Application;
import com.alsadex.dao.AdvertConfigDao;
import com.alsadex.dao.AdvertDao;
import com.alsadex.dao.DaoSession;
import com.alsadex.models.Advert;
import com.alsadex.models.AdvertCampaign;
import com.alsadex.models.AdvertConfig;
import com.heidelberg.diabeteskongress.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows an advert campaign over the screen: the event's banner advert in a dialog titled with the
 * campaign's name; a tap on the image opens the advert's link.
 */
public class AdvertShower {

	private final Activity activity;
	private final long eventId;

	public AdvertShower(Activity activity, long eventId) {
		this.activity = activity;
		this.eventId = eventId;
	}

	public void show(AdvertCampaign campaign) {
		DaoSession session = Application.getInstance().getDaoSession(eventId);
		List<AdvertConfig> configs = session.getAdvertConfigDao().queryBuilder()
				.where(AdvertConfigDao.Properties.Type.eq("banner")).limit(1).list();
		if (configs.isEmpty()) {
			return;
		}
		List<Advert> adverts = session.getAdvertDao().queryBuilder()
				.where(AdvertDao.Properties.ConfigId.eq(configs.get(0).getId())).limit(1).list();
		if (adverts.isEmpty()) {
			return;
		}
		final Advert advert = adverts.get(0);
		ImageView image = new ImageView(activity);
		image.setAdjustViewBounds(true);
		// Picasso loads the image asynchronously into the view, so the dialog can appear before
		// the image does.
		Picasso.with(activity).load(advert.getImg()).into(image);
		// The image is clickable only when the advert has a link; with an empty or null link a tap
		// does nothing.
		if (!TextUtils.isEmpty(advert.getLink())) {
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(advert.getLink())));
				}
			});
		}
		// The OK button has no listener, so it only dismisses the dialog.
		new AlertDialog.Builder(activity).setTitle(campaign.getName()).setView(image)
				.setPositiveButton(R.string.ok, null).show();
	}
}
