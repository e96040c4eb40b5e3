package com.alsadex.modules.basic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.heidelberg.diabeteskongress.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.Serializable;

/**
 * Creates an activity with the basic activity layout to support
 * advert image and fragment inside
 * <p/>
 * Also holds a {@link fr.castorflex.android.smoothprogressbar.SmoothProgressBar} from the layout.
 */
public abstract class GEBasicFragmentActivity extends GEBaseActivity implements Serializable {

	/**
	 * Back-stack identifier returned by commit(), kept under "key_first_fragment" across
	 * recreation.
	 */
	protected int transactionId;

	protected SmoothProgressBar progressBar;

	@Override
	protected void initContent(Bundle savedInstanceState) {
		super.initContent(savedInstanceState);
		setContentView(R.layout.basic_activity);
		setupToolbar();

		// The flags are only set when setupToolbar installed a toolbar as the action bar.
		if (getSupportActionBar() != null) {
			setSupportProgressBarIndeterminateVisibility(false);
			setSupportProgressBarVisibility(false);
		}
		this.progressBar = (SmoothProgressBar) findViewById(R.id.smoothprogressbar);

		// The fragment is only added on a fresh start; after recreation the fragment manager
		// restores it, and adding it again would duplicate it.
		if (savedInstanceState == null) {
			if (hasBackStack()) {
				// commit() returns a usable identifier only because the transaction is added to
				// the back stack.
				this.transactionId = getSupportFragmentManager().beginTransaction().add(getContainerId(),
						createFragment(), getFragmentTag()).addToBackStack(getFragmentTag()).commit();
			} else {
				getSupportFragmentManager().beginTransaction().add(getContainerId(),
						createFragment(), getFragmentTag()).commit();
			}
		} else {
			this.transactionId = savedInstanceState.getInt("key_first_fragment");
		}

		onAfterSetup();
	}

	private void setupToolbar() {
		Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
		if (myToolbar != null) {
			setSupportActionBar(myToolbar);
		}
	}

	/**
	 * Override to add the fragment to the back stack.
	 *
	 * @return whether fragment should be added to fragment transaction back stack
	 */
	protected boolean hasBackStack() {
		return false;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restored before super so the value is already set when restoration continues.
		this.transactionId = savedInstanceState.getInt("key_first_fragment");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("key_first_fragment", transactionId);
	}

	protected int getContainerId() {
		return R.id.framelayout1;
	}

	/**
	 * To override in child classes.
	 *
	 * @return the fragment to display in the activity.
	 */
	protected abstract Fragment createFragment();

	protected abstract String getFragmentTag();

	/**
	 * Called once all content has been set into the activity.
	 */
	protected void onAfterSetup() {
		// override in subclasses when needed
	}
}
