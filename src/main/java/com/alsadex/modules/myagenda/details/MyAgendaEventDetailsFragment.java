package com.alsadex.modules.myagenda.details;

import android.os.Bundle;

import com.alsadex.modules.myagenda.MyAgendaFragments;

/**
 * An agenda entry's screen (a "key_dispatch_myagenda" intent): the agenda's content is what its
 * home button holds.
 */
public class MyAgendaEventDetailsFragment extends MyAgendaFragments {

	public static MyAgendaEventDetailsFragment newInstance(Bundle args) {
		MyAgendaEventDetailsFragment fragment = new MyAgendaEventDetailsFragment();
		fragment.setArguments(args);
		return fragment;
	}
}
