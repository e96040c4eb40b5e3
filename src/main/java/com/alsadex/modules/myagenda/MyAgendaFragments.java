package com.alsadex.modules.myagenda;

import android.support.v4.app.Fragment;

import com.alsadex.lns.MyAgendaModule;
import com.alsadex.modules.home.ButtonFragment;

/**
 * The personal agenda's screens: they show what the agenda home button holds.
 */
public class MyAgendaFragments extends ButtonFragment<MyAgendaModule> {

	/** The agenda module's screen. */
	public static Fragment createFragment() {
		return new MyAgendaFragments();
	}

	@Override
	protected MyAgendaModule createDataModel() {
		return new MyAgendaModule(getEventId());
	}
}
