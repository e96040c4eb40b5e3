package com.alsadex.modules.basic;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alsadex.Application;
import com.alsadex.adverts.AdvertShower;
import com.alsadex.common.drawable.FadingDrawable;
import com.alsadex.common.events.advert.AdvertsUpdatedEvent;
import com.alsadex.common.ui.dialogs.ExceptionDialog;
import com.alsadex.common.ui.views.imageviews.AdvertImageView;
import com.alsadex.controllers.display.style.StylePresenter;
import com.alsadex.lns.BaseModule;
import de.greenrobot.event.EventBus;
import com.alsadex.models.AdvertCampaign;
import com.devspark.appmsg.AppMsg;
import com.heidelberg.diabeteskongress.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.concurrent.CopyOnWriteArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;
import timber.log.Timber;

/**
 * A fragment with support for advert images and a background task loading its content.
 *
 * @param <T> the data model type
 * @param <V> the presenter type
 */
public abstract class GEBasicFragment<T extends BaseModule, V extends StylePresenter> extends Fragment
        implements Animation.AnimationListener, Target {

	/**
	 * Read from the host activity's intent in onCreate; false when the extra is absent.
	 */
	protected boolean hasNfc;

	protected boolean hasQrCode;

	/**
	 * Null when the intent carries no "key_nfcqrcode_action" extra.
	 */
	protected String nfcQrCodeAction;

	/**
	 * Loader task used to display content in background.
	 */
	private LoadTask loadTask;

	/*
	 * Decor view of the window of the attached activity.
	 */
	protected ViewGroup decorView;

	/**
	 * View of the fragment.
	 */
	protected View fragmentView;

	/**
	 * View displaying the advert image at bottom if present.
	 */
	protected AdvertImageView bottomAdvertView;

	/**
	 * View displaying the advert image at top if present.
	 */
	protected AdvertImageView topAdvertView;

	/**
	 * The data model
	 */
	private T dataModel;

	/**
	 * The presenter
	 */
	private V presenter;

	/**
	 * Layout listener registered on the decor view while the fragment is resumed.
	 */
	private LayoutListener layoutListener;

	/**
	 * Set in onPause and cleared in onResume.
	 */
	private boolean paused;

	/**
	 * Loader of the top advert image.
	 */
	private AdvertLoader topAdvertLoader;

	/**
	 * Loader of the bottom advert image; like the top loader, it is created once and reused each
	 * time the view is recreated.
	 */
	private AdvertLoader bottomAdvertLoader;


	/**
	 * Declared for animation end listener
	 */
	private boolean animationFinished;

	/**
	 * The list of running tasks we may want to reference to cancel.
	 */
	private CopyOnWriteArrayList<Object> runningTasks;

	/**
	 * To override in child classes.
	 *
	 * @return the layout resourceId.
	 */
	public abstract int getLayoutId();

	/**
	 * Creates the presenter, called lazily by {@link #getPresenter()}.
	 *
	 * @return presenter the presenter
	 */
	protected abstract V createPresenter();

	/**
	 * Creates the data model for the fragment.
	 */
	protected abstract T createDataModel();


	@Override
	public void onCreate(Bundle savedInstanceState) {

		this.hasNfc = getActivity().getIntent().getBooleanExtra("key_nfc", false);
		this.hasQrCode = getActivity().getIntent().getBooleanExtra("key_qrcode", false);
		this.nfcQrCodeAction = getActivity().getIntent().getStringExtra("key_nfcqrcode_action");

		// Starts as finished, so a load result that arrives before any transition animation is not
		// held back.
		paused = false;
		animationFinished = true;
		super.onCreate(savedInstanceState);
		// Subclasses decide retention through shouldRetainInstance(); the base class never
		// retains.
		setRetainInstance(shouldRetainInstance());
		onInitialize();
	}

	/**
	 * Records the position of the current view.
	 */
	public void saveListPosition() {
		// With no arguments set, this writes into a throwaway bundle, so restoreListPosition later
		// finds nothing.
		Bundle bundle = getSafeArguments();
		AdapterView view = getAdapterView();
		if (view != null) {
			bundle.putInt("state_position", view.getFirstVisiblePosition());
			if (view instanceof ListView) {
				View first = view.getChildAt(0);
				if (first != null) {
					// Pixel offset of the first child's top edge, negative when it is partly
					// scrolled off; only recorded for ListView.
					bundle.putInt("state_position_from_top", first.getTop());
				}
			}
		}
	}

	/**
	 * Get arguments provided to this fragment.
	 *
	 * @return argument bundle
	 */
	public Bundle getSafeArguments() {
		Bundle arguments = getArguments();
		// The new bundle is not attached to the fragment, so values put into it are not kept.
		return arguments != null ? arguments : new Bundle();
	}

	/**
	 * Allows manually setting the list position.
	 *
	 * @param firstVisiblePosition the first visible position
	 * @param top                  the offset of the first visible item from the top
	 */
	public void setListPosition(int firstVisiblePosition, int top) {
		Bundle bundle = getSafeArguments();
		bundle.putInt("state_position", firstVisiblePosition);
		bundle.putInt("state_position_from_top", top);
	}

	protected boolean shouldRetainInstance() {
		return false;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup root,
	                         Bundle savedInstanceState) {

		// Only root fragments get the fragment_layout wrapper; when the presenter is styled, its
		// top padding equals the action bar height so content starts below the bar.
		final boolean rootFragment = isRootFragment();
		if (rootFragment) {
			ViewGroup layoutRoot = (ViewGroup) inflater.inflate(R.layout.fragment_layout, root, false);
			assert layoutRoot != null;
			layoutRoot.setPadding(layoutRoot.getPaddingLeft(),
					getPresenter().isStyled() ? getActionBarHeight() : 0, layoutRoot.getPaddingRight(),
					layoutRoot.getPaddingBottom());

			LinearLayout fragmentContainer = (LinearLayout) layoutRoot.findViewById(R.id.fragment_container);
			View inflatedLayout = inflater.inflate(getLayoutId(), fragmentContainer, false);

			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
					inflatedLayout.getLayoutParams();
			// Height 0 with weight 1 lets the inflated layout fill the space left in the vertical
			// container.
			layoutParams.height = 0;
			layoutParams.weight = 1;
			// Index 1 requires the container to already hold at least one child, otherwise addView
			// throws.
			fragmentContainer.addView(inflatedLayout, 1);
			this.fragmentView = layoutRoot;
		} else {
			// Nested fragments inflate their layout directly, without padding or wrapper.
			this.fragmentView = inflater.inflate(getLayoutId(), root, false);
		}

		// Views must be bound first, because loadAdverts only loads into advert views that were
		// found.
		bindViews(fragmentView);
		setupViews();
		setupListeners();
		bindData();
		loadAdverts();

		// Reset on every view creation so a deferred result from an earlier view is not delivered.
		deferredLoad = false;
		if (shouldLoadOnCreate()) {
			startLoadTask();
		}
		return fragmentView;
	}


	/**
	 * Provides the context for the action bar part of this fragment.
	 *
	 * @return the context for the toolbar
	 */
	protected Context getToolbarContext() {
		ActionBarActivity activity = (ActionBarActivity) getActivity();
		// Requires the activity to have a support action bar; falls back to the activity when no
		// themed context exists.
		Context actionBarContext = activity.getSupportActionBar().getThemedContext();
		if (actionBarContext != null) {
			return actionBarContext;
		} else {
			return activity;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// Captured before super.onAttach; the background and the layout listener both work on this
		// view.
		this.decorView = (ViewGroup) activity.getWindow().getDecorView();
		super.onAttach(activity);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Only a root fragment configures the action bar, and only when the activity has one.
		if (isRootFragment() && ((ActionBarActivity) getActivity()).getSupportActionBar() != null) {
			setupActionBar();
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Returns the first fragment in the parent stack of this fragment.
	 */
	public Fragment getRootFragment() {
		// Walks up parent fragments; returns this fragment when it has no parent.
		Fragment root;
		Fragment parent = this;
		do {
			root = parent;
			parent = parent.getParentFragment();
		} while (parent != null);
		return root;
	}

	@Override
	public void onPause() {
		// Removes the listener that onResume added; the pairing keeps listeners from piling up
		// over repeated resumes.
		final ViewTreeObserver viewTreeObserver = this.decorView.getViewTreeObserver();
		viewTreeObserver.removeGlobalOnLayoutListener(layoutListener);
		// Cancels the load task; onResume restarts it if it had not finished.
		cancelTasks();
		pauseAdverts();

		// Unregisters to balance the register call in onResume.
		EventBus.getDefault().unregister(this);
		paused = true;
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();

		AppMsg.cancelAll();
		// Saved on stop so restoreListPosition can return to it when the view is recreated.
		saveListPosition();
	}

	@Override
	public void onResume() {
		if (isRootFragment()) {
			applyBackground();
			// A new listener is created on each resume; onPause removes it again.
			layoutListener = new LayoutListener(this);
			final ViewTreeObserver viewTreeObserver = this.decorView.getViewTreeObserver();
			viewTreeObserver.addOnGlobalLayoutListener(layoutListener);
		}

		if (getActivity() instanceof GEMainActivity) {
			((GEMainActivity) getActivity()).consumeBackNavigation();
		}

		paused = false;
		EventBus.getDefault().register(this);
		super.onResume();

		// A task cancelled on pause is replaced with a fresh one, whether or not it has wound down;
		// completed tasks are not cancelled, so not rerun.
		if (loadTask != null && loadTask.isCancelled()) {
			startLoadTask();
		}

		refreshAdverts();
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (isRootFragment()) {
			// Re-reads the action bar height because the dimension can differ between
			// configurations.
			fragmentView.setPadding(fragmentView.getPaddingLeft(), getPresenter().isStyled() ? getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material) : 0, fragmentView.getPaddingRight(), fragmentView.getPaddingBottom());
		}
	}


	public void applyBackground() {
		if (isRootFragment()) {
			if (hasCustomBackground()) {
				getPresenter().applyTheme(decorView, getActivity(), this);
			} else {
				decorView.setBackgroundDrawable(new ColorDrawable(getBackgroundColor()));
			}
		}
	}

	/**
	 * When true, onAnimationEnd delivers pendingResult and fades the view in.
	 */
	boolean deferredLoad;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter,
	                                   int nextAnim) {
		// Reset so that, when no animation is returned, nothing waits for an end callback.
		animationFinished = true;

		Animation original = super.onCreateAnimation(transit, enter, nextAnim);
		// An animation from the superclass takes priority but still gets this listener, so
		// deferred results are shown when it ends.
		if (original != null) {
			original.setAnimationListener(this);
			return original;
		}

		// 0 is TRANSIT_NONE: no transition was requested.
		if (transit == 0) {
			return null;
		}

		Activity activity = getActivity();
		int animCode = getAnimationCode(transit, enter);

		// Codes 5 and 6 from fade transitions pass this check but match no case below, so they
		// also give no animation.
		if (animCode < 0) {
			return null;
		}

		Animation anim = null;
		switch (animCode) {
			case 1: // scale 1.125 -> 1 + alpha: 0 -> 1
				anim = createAnimationSet(activity, 1.125f, 1f, 0f, 1f);
				break;
			case 2: // scale 1->0.975 + alpha: 1 -> 0
				anim = createAnimationSet(activity, 1f, 0.975f, 1f, 0f);
				break;
			// Close transitions mirror open ones: the entering view grows from 97.5 % and the
			// leaving one grows to 107.5 % while fading out.
			case 3:
				anim = createAnimationSet(activity, 0.975f, 1f, 0f, 1f);
				break;
			case 4:
				anim = createAnimationSet(activity, 1f, 1.075f, 1f, 0f);
				break;
		}

		if (anim != null) {
			anim.setAnimationListener(this);
		}
		return anim;
	}

	/**
	 * Shared by all transitions; a factor of 2.5 eases more strongly than 1.5.
	 */
	static final Interpolator decelerateStrong;
	static final Interpolator decelerateMedium;
	static final Interpolator accelerateStrong;
	static final Interpolator accelerateMedium;

	static {
		decelerateStrong = new DecelerateInterpolator(2.5f);
		decelerateMedium = new DecelerateInterpolator(1.5f);
		accelerateStrong = new AccelerateInterpolator(2.5f);
		accelerateMedium = new AccelerateInterpolator(1.5f);
	}

	/**
	 * Creates an animation set which scales the content around its center and animates its
	 * alpha value, used for fragment transitions.
	 *
	 * @param context   the context of the fragment
	 * @param fromScale the scale factor from which to animate
	 * @param toScale   the scale factor to which to animate
	 * @param fromAlpha the alpha value from which to animate
	 * @param toAlpha   the alpha value to which to animate
	 * @return the animation set
	 */
	static Animation createAnimationSet(Context context, float fromScale,
	                                    float toScale, float fromAlpha, float toAlpha) {
		// false keeps each child's own interpolator instead of a shared one; both parts run 220
		// ms, scaling about the view's centre (0.5, 0.5).
		AnimationSet set = new AnimationSet(false);
		ScaleAnimation s = new ScaleAnimation(fromScale, toScale, fromScale,
				toScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		s.setInterpolator(decelerateStrong);
		s.setDuration(220);
		set.addAnimation(s);

		final AlphaAnimation alphainAnimation = new AlphaAnimation(fromAlpha,
				toAlpha);

		alphainAnimation.setInterpolator(decelerateMedium);
		alphainAnimation.setDuration(220);
		set.addAnimation(alphainAnimation);
		return set;
	}

	/**
	 * Gets the animation code for a fragment transition, or -1 if there is none.
	 */
	public static int getAnimationCode(int transit, boolean enter) {
		// Open maps to 1 (enter) or 2 (exit), close to 3 or 4, fade to 5 or 6, and any other
		// transit to -1.
		int animCode = -1;
		switch (transit) {
			case FragmentTransaction.TRANSIT_FRAGMENT_OPEN:
				animCode = enter ? 1 : 2;
				break;
			case FragmentTransaction.TRANSIT_FRAGMENT_CLOSE:
				animCode = enter ? 3 : 4;
				break;
			case FragmentTransaction.TRANSIT_FRAGMENT_FADE:
				return enter ? 5 : 6;
		}
		return animCode;
	}

	/**
	 * The current event number of this fragment.
	 */
	public long getEventId() {
		// Always taken from the root fragment's activity intent, falling back to the application's
		// default event.
		return getRootFragment().getActivity().getIntent().getLongExtra("key_event_id", Application.getInstance().getDefaultEventId());
	}

	/**
	 * Helper method to bind the advert image to enable support for different layouts using this
	 * basic
	 * layout.
	 *
	 * @param parent the parent view containing the advert image.
	 */
	protected void bindViews(View parent) {
		// Either view may be null when the layout lacks it; loadAdverts skips missing views.
		bottomAdvertView = (AdvertImageView) parent.findViewById(R.id.imageView_adv_bottom);
		topAdvertView = (AdvertImageView) parent.findViewById(R.id.imageView_adv_top);
	}

	/** Set-up of the bound views, run in this order after bindViews; the base has none. */
	protected void setupViews() {
	}

	protected void setupListeners() {
	}

	protected void bindData() {
	}

	/** Whether the top (header) and bottom (footer) adverts are shown. */
	protected boolean isHeaderVisible() {
		return true;
	}

	protected boolean isFooterVisible() {
		return true;
	}

	/**
	 * Loads the advert images into the advert views present in the layout with an {@link AdvertLoader}.
	 */
	protected void loadAdverts() {
		if (bottomAdvertView != null && isFooterVisible()) {
			// Loaders are created once and reused across view recreations, so pause and resume
			// reach the same instance.
			if (bottomAdvertLoader == null) {
				bottomAdvertLoader = new AdvertLoader();
			}
			bottomAdvertLoader.load(this, getDataModel(), bottomAdvertView, "BOT");
		}

		if (topAdvertView != null && isHeaderVisible()) {
			if (topAdvertLoader == null) {
				topAdvertLoader = new AdvertLoader();
			}
			topAdvertLoader.load(this, getDataModel(), topAdvertView, "TOP");
		}
	}

	/**
	 * Tells if the load task should be launched on create.
	 */
	protected boolean shouldLoadOnCreate() {
		return true;
	}

	/**
	 * Callback for when we launch the load task by calling {@link
	 * #startLoadTask()}
	 */
	protected void onPreLoad() {
		// override if needed in child classes
	}

	protected void onLoadResult(Object data) {
		// override if needed in child classes
	}

	/**
	 * Callback for when content has finished displaying.
	 */
	public void onContentReady() {
		// override if needed in child classes
	}

	/**
	 * Setup the action bar to adapt it to this particular fragment.
	 */
	protected void setupActionBar() {
		ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		// Nothing is configured without an action bar or a presenter.
		if (actionBar == null || getPresenter() == null) {
			return;
		}

		// Unstyled presenters stop here, before the title, colours and elevation are applied.
		if (!getPresenter().isStyled()) {
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			actionBar.hide();
			return;
		}

		actionBar.setElevation(getToolbarElevation());
		configureActionBar(actionBar);

		actionBar.setTitle(getTitleText());
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayOptions(getPresenter().getActionBarStyle());
		actionBar.setSplitBackgroundDrawable(new ColorDrawable(getPresenter().getPrimaryColor()));
		actionBar.setStackedBackgroundDrawable(new ColorDrawable(getPresenter().getPrimaryColor()));
		((ActionBarActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
		((ActionBarActivity) getActivity()).setSupportProgressBarVisibility(false);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.show();
	}

	@SuppressWarnings("WeakerAccess")
	protected int getToolbarElevation() {
		return getResources().getDimensionPixelSize(R.dimen.toolbar_elevation);
	}

	protected CharSequence applyHeaderFont(String string) {
		CharSequence title;
		// Null or empty input gives a null title.
		if (TextUtils.isEmpty(string)) {
			title = null;
		} else {
			String fontString = getString(R.string.ge_font_header);
			// With no header font configured, the title is returned as plain text.
			if (!TextUtils.isEmpty(fontString)) {
				// Apply typefaces to title
				Typeface typeface =
						TypefaceUtils.load(getResources().getAssets(), fontString);
				title = CalligraphyUtils.applyTypefaceSpan(string, typeface);
			} else {
				title = string;
			}
		}
		return title;
	}

	protected CharSequence getTitleText() {
		return applyHeaderFont(getTitleKey());
	}

	protected String getTitleKey() {
		return getPresenter().getTitle();
	}

	/**
	 * Allows setting custom ActionBar items for the type of fragment extending this.
	 *
	 * @param actionBar the ActionBar to override.
	 */
	protected void configureActionBar(ActionBar actionBar) {
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}

	/**
	 * Moves the list to a previous item recorded by {@link #saveListPosition()}.
	 */
	public void restoreListPosition(AdapterView listView) {
		if (listView != null) {
			// Reads getArguments directly; without arguments nothing is restored, and missing keys
			// default to position 0 and offset 0.
			Bundle bundle = getArguments();
			if (bundle != null) {
				int firstPosition = bundle.getInt("state_position", 0);
				if (listView instanceof ListView) {
					int top = bundle.getInt("state_position_from_top", 0);
					((ListView) listView).setSelectionFromTop(firstPosition, top);
				} else {
					listView.setSelection(firstPosition);
				}
			}
		}
	}

	/**
	 * Height of the action bar, used as top padding of the root layout.
	 *
	 * @return action bar height
	 */
	protected int getActionBarHeight() {
		return getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
	}

	/**
	 * The color to use when fragment is not {@link #hasCustomBackground()}
	 *
	 * @return background color
	 */
	protected int getBackgroundColor() {
		return getResources().getColor(R.color.background_material_light);
	}

	/**
	 * Override to define how to restore position of this fragment's list.
	 *
	 * @return the adapter view.
	 */
	protected AdapterView getAdapterView() {
		return null;
	}

	/**
	 * Tells if the advert loaders of this fragment should be resumed.
	 *
	 * @return true if the fragment should use an ActionBar
	 */
	protected boolean usesActionBar() {
		return isRootFragment();
	}

	/**
	 * Tells if the presenter's theme should be applied as background.
	 *
	 * @return true if the fragment is allowed to have a theme applied
	 */
	protected boolean hasCustomBackground() {
		return isRootFragment();
	}

	/**
	 * Tells if the fragment has no parent fragment.
	 */
	protected boolean isRootFragment() {
		return getParentFragment() == null;
	}

	/**
	 * Handles a press on back; true when the fragment consumed it.
	 */
	public boolean handleBackPressed() {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Inside GEMainActivity, Home returns to the first back-stack entry; elsewhere it
				// finishes the root activity.
				if (getActivity() instanceof GEMainActivity) {
					((GEMainActivity) getRootFragment().getActivity()).popToFirstEntry();
				} else {
					getRootFragment().getActivity().finish();
				}
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Launches the task to load new data into the fragment.
	 */
	protected void startLoadTask() {
		// Each call creates a new task and tracks it so cancelTasks can cancel it.
		loadTask = new LoadTask(this);
		trackTask(loadTask);
		loadTask.executeTask();
	}

	/**
	 * The method to override in child classes to fetch new data.
	 */
	protected Object refreshDataModel() {
		// The base version refreshes the model in place and yields no result object.
		if (getDataModel() != null) {
			getDataModel().refresh();
		}
		return null;
	}

	private void fadeInView() {
		if (fragmentView != null) {
			try {
				// Animates alpha from its current value up to 1; errors are logged and do not
				// propagate.
				ObjectAnimator.ofFloat(fragmentView, "alpha", 1f).setDuration(getResources().getInteger(android
						.R.integer.config_shortAnimTime)).start();
			} catch (Exception e) {
				Timber.w(e, "Error while crossfading");
			}
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
		animationFinished = false;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The held result is applied only once the transition has ended, then the view fades in.
		animationFinished = true;
		if (deferredLoad) {
			onLoadResult(pendingResult);
			fadeInView();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		animationFinished = false;
	}

	/**
	 * Used for deferred load when switching a new fragment in the app: the result is only
	 * displayed once the transition animation has finished.
	 *
	 * @return whether the transition animation has finished.
	 */
	public boolean isAnimationFinished() {
		return animationFinished;
	}

	/**
	 * Result held back while a transition animation runs.
	 */
	Object pendingResult;


	/**
	 * Helper method to cancel tasks tracked by this fragment instance.
	 */
	public void cancelTasks() {
		if (runningTasks != null) {
			// Iterating over the copy-on-write list sees a snapshot; cancel(true) may interrupt a
			// running AsyncTask (a finished one is left as it is), and threads are interrupted
			// directly. The list is empty afterwards.
			synchronized (this) {
				for (Object object : runningTasks) {
					if (object != null) {
						if (object instanceof Thread) {
							((Thread) object).interrupt();
						} else if (object instanceof AsyncTask && ((AsyncTask) object).getStatus() != AsyncTask.Status.FINISHED) {
							((AsyncTask) object).cancel(true);
						}
					}
				}
				runningTasks.clear();
			}
		}
	}

	public void trackTask(AsyncTask task) {
		if (runningTasks == null) {
			// The list is created on the first tracked task.
			this.runningTasks = new CopyOnWriteArrayList<>();
		}
		runningTasks.add(task);
	}

	public final V getPresenter() {
		// Created on first use and cached afterwards, so createPresenter runs at most once per
		// instance.
		if (presenter == null) {
			presenter = createPresenter();
		}
		return presenter;
	}

	public final T getDataModel() {
		// Created on first use and cached afterwards, so createDataModel runs at most once per
		// instance.
		if (dataModel == null) {
			dataModel = createDataModel();
		}
		return dataModel;
	}


	/**
	 * Used for initializing the fragment, called from onCreate().
	 */
	protected void onInitialize() {
		// override in implementation when necessary
	}


	public void showAdvert(AdvertCampaign campaign) {
		new AdvertShower(getActivity(), getEventId()).show(campaign);
	}

	public void refreshAdverts() {
		if (isRootFragment()) {
			if (usesActionBar()) {
				if (topAdvertLoader != null) {
					topAdvertLoader.resume();
				}
				if (bottomAdvertLoader != null) {
					bottomAdvertLoader.resume();
				}
			}
		}
	}

	private void pauseAdverts() {
		if (topAdvertLoader != null) {
			topAdvertLoader.pause();
		}

		if (bottomAdvertLoader != null) {
			bottomAdvertLoader.pause();
		}
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom bitmapLoadedFrom) {
		// Load callbacks can arrive after detach; the background only changes while attached.
		if (getActivity() != null && !isDetached()) {
			setBackgroundWithFade(new BitmapDrawable(getResources(), bitmap));
		}
	}

	@Override
	public void onBitmapFailed(Drawable errorDrawable) {
		// do nothing
	}

	@Override
	public void onPrepareLoad(Drawable placeHolderDrawable) {
		if (getActivity() != null && !isDetached()) {
			setBackgroundWithFade(placeHolderDrawable);
		}
	}

	private void setBackgroundWithFade(Drawable background) {
		View view = this.decorView;
		Drawable existingDrawable = view.getBackground();
		// An existing background is wrapped once in a FadingDrawable and reused afterwards, then
		// fades to the new drawable over the medium animation time.
		if (existingDrawable != null) {
			FadingDrawable fadingDrawable = null;
			if (!(existingDrawable instanceof FadingDrawable)) {
				fadingDrawable = new FadingDrawable(existingDrawable);
			} else {
				fadingDrawable = (FadingDrawable) existingDrawable;
			}
			view.setBackgroundDrawable(fadingDrawable);
			fadingDrawable.fadeTo(background, getResources().getInteger(android.R.integer.config_mediumAnimTime));
		} else {
			// With no previous background there is nothing to fade from, so the drawable is set
			// directly.
			view.setBackgroundDrawable(background);
			if (background instanceof FadingDrawable) {
				((FadingDrawable) background).fadeTo(background, getResources().getInteger(android.R.integer.config_mediumAnimTime));
			}
		}
	}

	public void showMessageOnUiThread(String message) {
		// Posting to the main looper lets callers on background threads use this.
		new Handler(Looper.getMainLooper())
				.post(new MessageRunnable(this, message));
	}

	public AppMsg createBanner(final CharSequence message, AppMsg.Style style) {
		final AppMsg banner = AppMsg.makeText(getRootFragment().getActivity(), message, style);
		// set top margin to place the banner below the action bar
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams
				.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
		banner.setLayoutParams(layoutParams);
		return banner;
	}

	/**
	 * Creates an instance of {@link ExceptionDialog}
	 * and runs on UI thread
	 *
	 * @param title   the title of the message
	 * @param message the message that will get shown in a {@link ExceptionDialog}
	 */
	public void showExceptionDialog(String title, String message) {
		// The fragment manager is looked up on the calling thread, so the fragment must still be
		// attached; only the showing is posted to the main thread.
		final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		final ExceptionDialog dialog = ExceptionDialog.newInstance(title, message);
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new ExceptionRunnable(this, dialog, fragmentManager));

	}

	public void hideKeyboard() {
		if (fragmentView != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(fragmentView.getWindowToken(), 0);
		}
	}

	public void showKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(AdvertsUpdatedEvent event) {
		// Events for other event ids are ignored, and adverts refresh only when the event asks for
		// it.
		if (event.getEventId() == getEventId()) {
			if (event.isRefreshRequired()) {
				refreshAdverts();
			}
		}
	}

}
