/*
 * Keeps a static instance slot of its own, which resetInstance clears.
 */
package com.alsadex.theme;

import com.alsadex.theme.style.LnsAdapterFlags;

public class ThemeCache extends LnsAdapterFlags {
	private static ThemeCache instance = null;
	
	public static void resetInstance() {
		ThemeCache.instance = null;
	}
}
