package com.alsadex.modules.live;

import com.alsadex.lns.LiveModule;
import com.alsadex.modules.home.ButtonFragment;

/**
 * The live screen: what the live home button holds.
 */
public class LiveFragment extends ButtonFragment<LiveModule> {

	@Override
	protected LiveModule createDataModel() {
		return new LiveModule(getEventId());
	}
}
