package com.alsadex.common;

import com.alsadex.Application;
import com.alsadex.services.DownloaderService;

/**
 * Where the event's downloaded images are kept.
 */
public final class ImageUtils {

	private ImageUtils() {
	}

	/**
	 * Path of the file DownloaderService stores the image at url in.
	 */
	public static String getImagePath(String url) {
		return DownloaderService.getFile(Application.getInstance(), url).getAbsolutePath();
	}
}
