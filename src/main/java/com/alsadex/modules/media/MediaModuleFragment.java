/*
 * Shows a media module's medias grouped by category and opens a tapped one in another app.
 * newInstance stores the module id in the arguments, and createDataModel reads it back to build
 * the MediaModule. addRows then walks the module's sections to fill the list, and onItemClick
 * turns the tapped row's Media into a view intent.
 */
package com.alsadex.modules.media;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.alsadex.lns.MediaModule;
import com.alsadex.models.CategoryMedia;
import com.alsadex.models.Media;
import com.alsadex.modules.home.ButtonStyle;
import com.alsadex.modules.home.ModuleListAdapter;
import com.alsadex.modules.home.ModuleListFragment;
import com.alsadex.theme.style.LnsAdapterFlags;

import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * A media module's medias by category (thumbnail, name, kind); a tap opens the media in the app
 * the device has for it.
 */
public class MediaModuleFragment extends ModuleListFragment<MediaModule> {

	/** The module id is kept as "key_dispatch_module_id". */
	public static MediaModuleFragment newInstance(String moduleId) {
		MediaModuleFragment fragment = new MediaModuleFragment();
		Bundle args = new Bundle();
		args.putString("key_dispatch_module_id", moduleId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected LnsAdapterFlags createPresenter() {
		return new ButtonStyle(getEventId(), MediaModule.getModuleKey());
	}

	@Override
	protected MediaModule createDataModel() {
		// The key must match the one newInstance writes, or the module is built without an id.
		return new MediaModule(getEventId(), getSafeArguments().getString("key_dispatch_module_id"));
	}

	@Override
	protected void addRows(ModuleListAdapter adapter) {
		MediaModule module = getDataModel();
		for (Map.Entry<CategoryMedia, List<Media>> section : module.getSections().entrySet()) {
			// A null category gets no header row, but its medias are still added after the rows
			// before them.
			if (section.getKey() != null) {
				adapter.addHeader(section.getKey().getName());
			}
			for (Media media : section.getValue()) {
				adapter.addItem(media.getName(), module.getTypeName(media), media.getThumb(), media);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast expects the tapped row to hold the Media passed as the last argument of
		// addItem.
		Media media = (Media) parent.getItemAtPosition(position);
		// A media without a path has nothing to open, so the tap does nothing.
		if (TextUtils.isEmpty(media.getPath())) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Only "picture", "movie" and "video" get a MIME type; any other kind passes null, so the
		// system picks an app from the URI alone.
		String type = "picture".equals(media.getType()) ? "image/*"
				: "movie".equals(media.getType()) || "video".equals(media.getType()) ? "video/*" : null;
		intent.setDataAndType(Uri.parse(media.getPath()), type);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Timber.w(e, "No app opens %s", media.getPath());
		}
	}
}
