package com.alsadex.utils;

import android.text.TextUtils;

import java.util.Collection;

/**
 * Helpers on strings.
 */
public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * The non-empty parts joined by the separator, e.g. join(' ', "a", null, "b") gives "a b".
	 */
	public static String join(char separator, String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (!TextUtils.isEmpty(part)) {
				if (sb.length() > 0) {
					sb.append(separator);
				}
				sb.append(part);
			}
		}
		return sb.toString();
	}

	public static String join(Collection<String> parts, char separator) {
		return join(separator, parts.toArray(new String[parts.size()]));
	}

	public static String nullToEmpty(String string) {
		return string == null ? "" : string;
	}
}
