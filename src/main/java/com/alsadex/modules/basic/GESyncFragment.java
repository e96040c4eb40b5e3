package com.alsadex.modules.basic;

/**
 * A screen that waits on the event's update: told when the user declines the update offered.
 */
public interface GESyncFragment {

	void onCancelSync();
}
