/*
 * Lists the login choices that EncounterStore allows and passes each tap to the parent
 * NetworkingConnectionGlobalFragment. setupViews builds the list once. onItemClick either starts a
 * connector with the parent registered as its listener or calls the parent method that matches the
 * choice. The fragment must be a child of that parent class, because onItemClick casts
 * getParentFragment() to it.
 */
package com.alsadex.modules.networking.login.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.alsadex.common.adapter.ConnectionAdapter;
import com.alsadex.common.adapter.ConnectionType;
import com.alsadex.common.social.FacebookConnector;
import com.alsadex.common.social.LinkedInConnector;
import com.alsadex.common.social.TwitterConnector;
import com.alsadex.lns.BaseModule;
import com.alsadex.lns.EncounterStore;
import com.alsadex.lns.presenter.base.DefaultLnsAdapterFlags;
import com.alsadex.theme.style.LnsAdapterFlags;
import com.alsadex.modules.basic.GEBasicFragment;
import com.alsadex.modules.networking.login.NetworkingConnectionGlobalFragment;
import com.heidelberg.diabeteskongress.R;

public class NetworkingConnectionOneFragment extends
		GEBasicFragment implements OnItemClickListener{

	private ConnectionAdapter adapter;
	private ListView listView;

	@Override
	public LnsAdapterFlags createPresenter() {
		return DefaultLnsAdapterFlags.getInstance();
	}

	@Override
	public BaseModule createDataModel() {
		return EncounterStore.getInstance();
	}

	@Override
	protected void bindViews(View v) {
		super.bindViews(v);
		listView = (ListView) v.findViewById(R.id.listview);
	}
	

	@Override
	protected boolean shouldRetainInstance() {
		return false;
	}

	@Override
	protected void setupViews() {
		super.setupViews();

		populateList();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected boolean usesActionBar() {
		return false;
	}
	
	@Override
	protected boolean isRootFragment() {
		return false;
	}

	@Override
	protected boolean isFooterVisible() {
		return false;
	}

	@Override
	protected boolean isHeaderVisible() {
		return false;
	}

	@Override
	public int getLayoutId() {
		return R.layout.connection_fragment;
	}

	private void populateList() {
		// Header stickiness is turned off only when the layout's list is a
		// StickyListHeadersListView; a plain ListView is used unchanged.
		if (listView instanceof StickyListHeadersListView) {
			((StickyListHeadersListView) listView).setAreHeadersSticky(false);
		}
		
		// Each key maps to a ConnectionType at the same index, and i advances even for an unknown
		// key, leaving a null slot. For example, {"fb","x","guest"} gives {FACEBOOK, null, GUEST}.
		// A null key list passes a null array to the adapter.
		String[] socialTypes = EncounterStore.getInstance().getConnectionTypes();
		ConnectionType[] connections = null;
		
		if (socialTypes != null) {
			connections = new ConnectionType[socialTypes.length];
			
			int i = 0;
			for (String s : socialTypes) {
				if (s.equals("tw")) {
					connections[i] = ConnectionType.TWITTER;
				} else if (s.equals("fb")) {
					connections[i] = ConnectionType.FACEBOOK;
				} else if (s.equals("ln")) {
					connections[i] = ConnectionType.LINKEDIN;
				} else if (s.equals("card")) {
					connections[i] = ConnectionType.CARD;
				} else if (s.equals("guest")) {
					connections[i] = ConnectionType.GUEST;
				} else if (s.equals("xing")) {
					connections[i] = ConnectionType.XING;
				} else if (s.equals("badge")) {
					connections[i] = ConnectionType.BADGE;
				} else if (s.equals("badgev")) {
					connections[i] = ConnectionType.BADGEV;
				}
				
				i++;
			}
		}
		
        adapter = new ConnectionAdapter(getRootFragment().getActivity(), connections);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		// Types are compared by identity, so an item that matches no branch does nothing.
		ConnectionType connection = (ConnectionType) parent.getItemAtPosition(pos);

		NetworkingConnectionGlobalFragment globalFragment = (NetworkingConnectionGlobalFragment) getParentFragment();

		if (connection == ConnectionType.TWITTER) {
			// Each connector gets the root fragment's activity and has the parent set as its
			// listener before connect() is called.
			TwitterConnector connector = new TwitterConnector(getRootFragment().getActivity());

			connector.setListener(globalFragment);
			connector.connect();
		} else if (connection == ConnectionType.FACEBOOK) {
			FacebookConnector connector = new FacebookConnector(getRootFragment().getActivity());

			connector.setListener(globalFragment);
			connector.connect();
		} else if (connection == ConnectionType.LINKEDIN) {
			LinkedInConnector connector = new LinkedInConnector(getRootFragment().getActivity());
			
			connector.setListener(globalFragment);
			connector.connect();
		} else if (connection == ConnectionType.CARD) {
			// The card, guest and badge choices need no connector; the parent handles them
			// directly.
			globalFragment.onCardSelected();
		} else if (connection == ConnectionType.GUEST) {
			globalFragment.onGuestSelected();
		} else if (connection == ConnectionType.XING) {
			globalFragment.onXingSelected();
		} else if (connection == ConnectionType.BADGE) {
			globalFragment.onBadgeSelected();
		} else if (connection == ConnectionType.BADGEV) {
			globalFragment.onBadgeVSelected();
		}

	}
}
