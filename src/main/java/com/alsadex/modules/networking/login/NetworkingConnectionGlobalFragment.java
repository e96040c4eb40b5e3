/*
 * Runs the networking login as a two-page pager: page 0 for choosing how to connect and page 1 for
 * the contact form. The buttons and page changes keep the field page and the button states in
 * step. A choice can fill the form and advance to it, go straight to the networking screen for a
 * guest, or open a badge dialog that starts V3LoginService. That service's started, succeeded and
 * error events then open and close the loading and badge dialogs, and on success they fill the
 * form. Submitting validates the form page, which calls back saveEncounter before
 * NetworkingFragment is pushed.
 */
package com.alsadex.modules.networking.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Scroller;

import com.alsadex.Application;
import com.alsadex.common.scroll.FixedSpeedScroller;
import com.alsadex.common.scroll.ScrollInterpolator;
import com.alsadex.common.social.SocialPerson;
import com.alsadex.common.social.SocialPersonListener;
import com.alsadex.common.social.SocialPersonResult;
import com.alsadex.common.ui.dialogs.BadgeDialog;
import com.alsadex.common.ui.dialogs.DialogCallback;
import com.alsadex.common.ui.dialogs.LoadingDialog;
import com.alsadex.common.ui.views.DisabledViewPager;
import com.alsadex.libs.viewpagerindicator.LinePageIndicator;
import com.alsadex.lns.BaseModule;
import com.alsadex.lns.EncounterStore;
import com.alsadex.lns.presenter.base.DefaultLnsAdapterFlags;
import com.alsadex.theme.style.LnsAdapterFlags;
import com.alsadex.models.Encounter;
import com.alsadex.modules.basic.GEBasicFragment;
import com.alsadex.modules.basic.GEMainActivity;
import com.alsadex.modules.networking.NetworkingFragment;
import com.alsadex.modules.networking.login.fragments.NetworkingConnectionTwoFragment;
import com.alsadex.utils.Notifier;
import com.alsadex.services.LoginErrorEvent;
import com.alsadex.services.LoginStartedEvent;
import com.alsadex.services.LoginSucceededEvent;
import com.alsadex.services.V3LoginService;
import com.heidelberg.diabeteskongress.R;

import java.lang.reflect.Field;

public class NetworkingConnectionGlobalFragment extends GEBasicFragment implements OnPageChangeListener, OnClickListener, SocialPersonListener {

    private LinePageIndicator indicator;
    private Button skipButton, prevButton;
    private DisabledViewPager viewPager;
    /**
     * Index of the shown page, 0 or 1. It is set during setup and by onPageSelected, and
     * updateButtons, onClick and advanceToForm read it.
     */
    private int page;
    private NetworkingPagerAdapter pagerAdapter;
    /**
     * The person stored earlier, loaded only when the fragment starts on page 1. It is handed to
     * the adapter and used to prefill the form.
     */
    private SocialPerson savedPerson;
    /**
     * When true, the fragment starts on the form and the previous button stays disabled.
     */
    private boolean editMode;
    /**
     * Person from the latest social or badge login, or null after the card and guest choices.
     * saveEncounter merges the form into it, or into a new person when it is null.
     */
    private SocialPerson socialPerson;
    private Scroller scroller;

	@Override
	public LnsAdapterFlags createPresenter() {
		return DefaultLnsAdapterFlags.getInstance();
	}

	@Override
	public BaseModule createDataModel() {
		return EncounterStore.getInstance();
	}
	
	/**
	 * editMode goes into the arguments so the value survives re-creation of the fragment, and
	 * onAttach reads it back under the same key.
	 */
	public static NetworkingConnectionGlobalFragment newInstance(boolean editMode) {
		NetworkingConnectionGlobalFragment networkingFragment = new NetworkingConnectionGlobalFragment();
		
		Bundle bundle = new Bundle();
        bundle.putBoolean("key_edit", editMode);
        networkingFragment.setArguments(bundle);
        
        return networkingFragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    
	    // getArguments() is null if the fragment was not built through newInstance, and this line
	    // needs it to be set.
	    editMode = getArguments().getBoolean("key_edit", false);
	}
	
    @Override
    protected void bindViews(View v) {
        super.bindViews(v);

        viewPager = (DisabledViewPager) v.findViewById(R.id.viewpager_networking);
        skipButton = (Button) v.findViewById(R.id.button_skip);
        prevButton = (Button) v.findViewById(R.id.button_prev);
        indicator = (LinePageIndicator) v.findViewById(R.id.indicator);
    }

	@Override
	protected void setupViews() {
        skipButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);

        indicator.setOnPageChangeListener(this);

        // Swap the pager's private scroller for one with a custom interpolator
        try {
            // If the field cannot be found or set, the exception is ignored and the pager keeps
            // its own scroller.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scroller = new FixedSpeedScroller(
                    getActivity(),
                    new ScrollInterpolator());
            scrollerField.set(viewPager, scroller);
        } catch (NoSuchFieldException e) {} 
        catch (IllegalArgumentException e) {} 
        catch (IllegalAccessException e) {}

        // Starts on the form when editing or when a person was saved before. For example, editMode
        // false with a saved person gives page 1 and loads savedPerson, while both false gives
        // page 0 and leaves savedPerson null.
        page = (editMode || EncounterStore.getInstance().hasSavedPerson()) ? 1 : 0;

        if (page > 0) {
            savedPerson = EncounterStore.getInstance().getSavedPerson();
        }

        updateButtons();
        pagerAdapter = new NetworkingPagerAdapter(getChildFragmentManager(), getActivity(), viewPager, savedPerson);
        viewPager.setAdapter(pagerAdapter);

        indicator.setViewPager(viewPager);

        viewPager.setCurrentItem(page);

        // Prefill goes through fillForm, which does nothing while the adapter has no form page
        // yet.
        if (savedPerson != null) {
            fillForm(savedPerson.getFirstname(), savedPerson.getLastname(), savedPerson.getPhone(), savedPerson.getMail(), savedPerson.getSite(), savedPerson.getBadge(), savedPerson.getAddress(), savedPerson.isMailOptIn(), savedPerson.getCompany(), savedPerson.getFunction());
        }

        super.setupViews();
    }

    /**
     * Page 0 shows skip, enabled only when the store allows skipping, and page 1 shows submit,
     * always enabled. Previous is enabled only away from page 0 and outside edit mode, so page 1
     * with editMode true leaves it disabled.
     */
    private void updateButtons() {
        if (page == 0) {
            skipButton.setText(R.string.skip);
        } else {
            skipButton.setText(R.string.submit);
        }

        if (page == 0 && !EncounterStore.getInstance().isSkipAllowed()) {
            skipButton.setEnabled(false);
        } else {
            skipButton.setEnabled(true);
        }

        if (editMode) {
            prevButton.setEnabled(false);
        } else if (page == 0) {
            prevButton.setEnabled(false);
        } else {
            prevButton.setEnabled(true);
        }
    }

    @Override
    protected boolean isHeaderVisible() {
        return false;
    }

    @Override
    protected boolean isFooterVisible() {
        return false;
    }

    @Override
    protected boolean usesActionBar() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.module_networking_connection;
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int pageNo) {
        // Tracking every page change keeps onClick and advanceToForm acting on the page the user
        // sees.
        this.page = pageNo;


        updateButtons();
    }

    @Override
    public void onClick(View v) {
        if (v == skipButton) {
            if (page == 0) {
                viewPager.setCurrentItem(page+1);
            } else {
            	submit();
            }
        } else if (v == prevButton) {
            // Hides the keyboard before going back to the choices, because the form fields may
            // still have focus.
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

            viewPager.setCurrentItem(0);
        }
    }
    
    /**
     * Does nothing when the adapter has no form page or validation fails. On success,
     * validateAndSave has already called saveEncounter and stored the encounter before the
     * networking screen is pushed.
     */
    public void submit() {
    	NetworkingConnectionTwoFragment formFragment = (NetworkingConnectionTwoFragment) pagerAdapter.getFormFragment();
    	
        if (formFragment != null && formFragment.validateAndSave()) {
            showNetworkingFragment();
        }
    }
    
    /**
     * Moves only from page 0, so a login result that arrives while the form is shown leaves the
     * page unchanged.
     */
    public void advanceToForm() {
    	if (page == 0) {
    		viewPager.setCurrentItem(1);
    	}
    }

    /**
     * Returns early until setupViews has created the adapter. The mail opt-in is set through
     * setMailChecked because the form's fillForm has no parameter for it.
     */
    public void fillForm(String firstName, String lastName, String phone, String mail, String site, String badge, String address, boolean mailOptIn, String company, String function) {
        if (pagerAdapter == null) return;

        NetworkingConnectionTwoFragment formFragment = (NetworkingConnectionTwoFragment) pagerAdapter.getFormFragment();

        if (formFragment != null) {
            formFragment.fillForm(firstName, lastName, phone, mail, site, badge, address, company, function);
            formFragment.setMailChecked(mailOptIn);
        }
    }
    
    @Override
    public void onSocialPersonLoaded(SocialPerson person) {
    	// Keeps the person so that saveEncounter merges the form into it. The mail box takes the
    	// store's default, not the person's own opt-in.
    	this.socialPerson = person;
    	
    	fillForm(socialPerson.getFirstname(), socialPerson.getLastname(), socialPerson.getPhone(), socialPerson.getMail(), socialPerson.getSite(), socialPerson.getBadge(), socialPerson.getAddress(), EncounterStore.getInstance().isMailOptInDefault(), socialPerson.getCompany(), socialPerson.getFunction());
        
        advanceToForm();
    }
    
    public void onCardSelected() {
    	// With socialPerson cleared, saveEncounter builds a new SocialPerson from the form alone.
    	socialPerson = null;
    	
        advanceToForm();
    }
    
    public void onGuestSelected() {
    	socialPerson = null;
    	
        resetSession();
        showNetworkingFragment();
    }
    
    public void onXingSelected() {
    	// The type string goes to V3LoginService unchanged, together with the entered badge text.
    	showBadgeDialog(null, "xing");
    }
    
    public void onBadgeSelected() {
    	showBadgeDialog(null, "badge");
    }
    
    public void onBadgeVSelected() {
    	showBadgeDialog(null, "badgev");
    }
    
    @Override
    public void onSocialPersonDismissed() {
    }
    
    /**
     * The positive button leaves the dialog open while the input is empty; otherwise it dismisses
     * the dialog and starts the login. The tag used here must match the one in dismissBadgeDialog.
     */
    private void showBadgeDialog(final String text, final String socialType) {
    	final BadgeDialog dialog = BadgeDialog.newInstance(getString(R.string.badge), text);
    	

        dialog.setNegativeButton(Application.getInstance().getString(R.string.cancel), new DialogCallback() {
            @Override
            public void onClick(Dialog shownDialog) {
            	shownDialog.dismiss();

            }
        });
        
        dialog.setPositiveButton(Application.getInstance().getString(R.string.submit), new DialogCallback() {
            @Override
            public void onClick(Dialog shownDialog) {
            	if (dialog.getInput() != null && dialog.getInput().length() > 0) {
            		shownDialog.dismiss();
            		
            		V3LoginService.start(getRootFragment().getActivity(), getEventId(), dialog.getInput().toString(), socialType);
            	}
            }
        });
        
        dialog.show(getChildFragmentManager(), "dialog_badge");
    }
    
    private void resetSession() {
        EncounterStore.getInstance().resetSession();
    }

    /**
     * Requires the hosting activity to be a GEMainActivity, or the cast throws ClassCastException.
     */
    public void showNetworkingFragment() {
        NetworkingFragment frag = new NetworkingFragment();
        
        ((GEMainActivity) getActivity()).pushFragmentClearing(frag, "net", true);
    }
    
    public void saveEncounter(Encounter encounter, boolean mailChecked) {
        // Only called once the encounter has passed validation.

        if (socialPerson == null) {
        	socialPerson = new SocialPerson();
        }
        
        // Only non-empty form values overwrite the person. For example, a loaded phone of 555
        // stays when the form's phone field is empty. The mail opt-in is always taken from the
        // checkbox.
        if(!TextUtils.isEmpty(encounter.getAddress())) {
            socialPerson.setAddress(encounter.getAddress());
        }
        if(!TextUtils.isEmpty(encounter.getFirstname())) {
            socialPerson.setFirstname(encounter.getFirstname());
        }
        if(!TextUtils.isEmpty(encounter.getLastname())) {
            socialPerson.setLastname(encounter.getLastname());
        }
        if(!TextUtils.isEmpty(encounter.getBadge())) {
            socialPerson.setBadge(encounter.getBadge());
        }
        if(!TextUtils.isEmpty(encounter.getSite())) {
            socialPerson.setSite(encounter.getSite());
        }
        if(!TextUtils.isEmpty(encounter.getPhone())) {
            socialPerson.setPhone(encounter.getPhone());
        }
        if(!TextUtils.isEmpty(encounter.getMail())) {
            socialPerson.setMail(encounter.getMail());
        }

        socialPerson.setMailOptIn(mailChecked);

        // The person is stored and login-required is cleared before the form fragment saves the
        // encounter itself.
        EncounterStore.getInstance().saveSocialPerson(socialPerson);
        EncounterStore.getInstance().setLoginRequired(false);
    }
    
    public void dismissBadgeDialog() {
    	// Uses the same tag as showBadgeDialog and does nothing when no such dialog is showing.
    	DialogFragment f = (DialogFragment) getChildFragmentManager().findFragmentByTag("dialog_badge");
    	
    	if (f != null) {
    		f.dismiss();
    	}
    }
    
    public void dismissLoadingDialog() {
    	DialogFragment f = (DialogFragment) getChildFragmentManager().findFragmentByTag("dialog_loading");
    	
    	if (f != null) {
    		f.dismiss();
    	}
    }
    
    public void showLoadingDialog() {
        LoadingDialog d = LoadingDialog.newInstance(null, getString(R.string.loading));
        d.show(getChildFragmentManager(), "dialog_loading");
    }
	
	/**
     * Event bus
     */
    public void onEventMainThread(LoginErrorEvent event) {
    	// Events of other events are ignored.
    	if (getEventId() == event.getEventId()) {

    		// Both dialogs are closed because the error can arrive while either one is open; then
    		// the message is shown as an alert banner.
    		dismissBadgeDialog();
			dismissLoadingDialog();
    		
    		Notifier.show(createBanner(event.getMessage(), com.devspark.appmsg.AppMsg.STYLE_ALERT));
    	}
    }

    public void onEventMainThread(LoginSucceededEvent event) {
    	if (getEventId() == event.getEventId()) {
    		
    		dismissLoadingDialog();
    		dismissBadgeDialog();
            
            // The login data is wrapped as a SocialPersonResult and goes through
            // onSocialPersonLoaded, which fills the form and advances to it.
            onSocialPersonLoaded(new SocialPersonResult(event.getData()));
    	}
    }
    
    public void onEventMainThread(LoginStartedEvent event) {
    	if (getEventId() == event.getEventId()) {
    		
    		dismissBadgeDialog();
    		// Replaces the badge dialog with the loading dialog while the login runs; the
    		// succeeded or error event closes it again.
    		showLoadingDialog();
    	}
    }
}
