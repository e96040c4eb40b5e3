package com.alsadex.modules.confi;

import android.os.Bundle;

import com.alsadex.lns.ButtonModule;
import com.alsadex.lns.SettingsModule;
import com.alsadex.modules.home.ButtonFragment;

/**
 * The privacy screen: what the privacy home button holds.
 */
public class ConfiFragment extends ButtonFragment<ButtonModule> {

	/**
	 * @param isModule whether it opens as the privacy module (kept as "key_is_module")
	 */
	public static ConfiFragment newInstance(boolean isModule) {
		ConfiFragment fragment = new ConfiFragment();
		Bundle args = new Bundle();
		args.putBoolean("key_is_module", isModule);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected ButtonModule createDataModel() {
		return new ButtonModule(getEventId(), SettingsModule.getInstance().getConfiModuleKey(), null);
	}
}
