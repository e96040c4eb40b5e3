/*
 * Builds the contact form page. bindViews finds the fields, setupViews adds validation rules and
 * the legal section and prefills from an optional SocialPerson argument, and validateAndSave turns
 * valid input into an Encounter. On success it hands the encounter and the mail opt-in to the
 * parent's saveEncounter, then saves the encounter in EncounterStore. The parent drives the page
 * through fillForm, setMailChecked and validateAndSave.
 */
package com.alsadex.modules.networking.login.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsadex.common.social.SocialPerson;
import com.alsadex.lns.BaseModule;
import com.alsadex.lns.EncounterStore;
import com.throrinstudio.android.common.libs.validator.Form;
import com.throrinstudio.android.common.libs.validator.OrTwoRequiredValidate;
import com.throrinstudio.android.common.libs.validator.Validate;
import com.throrinstudio.android.common.libs.validator.validator.EmailValidator;
import com.throrinstudio.android.common.libs.validator.validator.NotEmptyValidator;
import com.throrinstudio.android.common.libs.validator.validator.UrlValidator;
import com.alsadex.models.Encounter;
import com.alsadex.modules.basic.GEBasicFragment;
import com.alsadex.modules.networking.login.NetworkingConnectionGlobalFragment;
import com.alsadex.lns.presenter.base.DefaultLnsAdapterFlags;
import com.alsadex.theme.style.LnsAdapterFlags;
import com.heidelberg.diabeteskongress.R;

public class NetworkingConnectionTwoFragment extends GEBasicFragment {

    private LinearLayout legalLayout;
    private TextView cnilText;
    private CheckBox mailCheckBox;

    private EditText firstNameField, lastNameField, phoneField, emailField, websiteField, badgeField, addressField, companyField, functionField;

    /**
     * Created on the first valid submit with setMyCarte(true) and reused after that, so each later
     * submit overwrites the same object.
     */
    private Encounter encounter;
    /**
     * Built in setupViews; validateAndSave and fillForm both call it, so both need setupViews to
     * have run first.
     */
    private Form form;
    

	@Override
	public LnsAdapterFlags createPresenter() {
		return DefaultLnsAdapterFlags.getInstance();
	}

	@Override
	public BaseModule createDataModel() {
		return EncounterStore.getInstance();
	}

	/**
	 * The person is stored in the arguments as a Serializable and read back in setupViews. A null
	 * person gives an empty form.
	 */
	public static NetworkingConnectionTwoFragment newInstance(SocialPerson person) {
		NetworkingConnectionTwoFragment networkingFragment = new NetworkingConnectionTwoFragment();
		
		Bundle bundle = new Bundle();
        bundle.putSerializable("arg_social_person", person);
        networkingFragment.setArguments(bundle);
        
        return networkingFragment;
	}

	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	}

    @Override
    protected boolean shouldRetainInstance() {
        return false;
    }

    @Override
    protected void setupViews() {
    	super.setupViews();
    	
        // First and last name must not be empty, and their hints get a trailing asterisk to mark
        // them, so a hint Name becomes Name*.
        Validate lastNameRule = new Validate(lastNameField);
        lastNameRule.addValidator(new NotEmptyValidator(getRootFragment().getActivity()));
        lastNameField.setHint(lastNameField.getHint() + "*");

        Validate firstNameRule = new Validate(firstNameField);
        firstNameRule.addValidator(new NotEmptyValidator(getRootFragment().getActivity()));
        firstNameField.setHint(firstNameField.getHint() + "*");
        
        // Phone and email are checked together by one OrTwoRequiredValidate rule, while the email
        // and URL rules below each check a single field.
        OrTwoRequiredValidate phoneMailRule = new OrTwoRequiredValidate(phoneField, emailField);
        
        Validate emailMailRule = new Validate(emailField);
        emailMailRule.addValidator(new EmailValidator(getRootFragment().getActivity()));

        Validate siteRule = new Validate(websiteField);
        siteRule.addValidator(new UrlValidator(getRootFragment().getActivity()));

        // All five rules go into one Form, so a single form.validate() call checks them all.
        form = new Form();
        form.addValidates(firstNameRule);
        form.addValidates(lastNameRule);
        form.addValidates(phoneMailRule);
        form.addValidates(emailMailRule);
        form.addValidates(siteRule);
    	
        // set up the legal mentions
        if (EncounterStore.getInstance().hasLegalMention()) {
            // The checkbox starts at the store's default opt-in and shows the store's text. When
            // the section is hidden the box is not set here, yet validateAndSave still reads it.
            legalLayout.setVisibility(View.VISIBLE);

            cnilText.setText(EncounterStore.getInstance().getLegalText());

            mailCheckBox.setChecked(EncounterStore.getInstance().isMailOptInDefault());
            mailCheckBox.setText(EncounterStore.getInstance().getMailOptInText());

        } else {
            legalLayout.setVisibility(View.GONE);
        }
        
        // getArguments() is null when the fragment was not created through newInstance.
        if (getArguments() != null) {
        	SocialPerson person = (SocialPerson) getArguments().getSerializable("arg_social_person");
        	
        	if (person != null) {
                 // Runs after the form is built, since fillForm calls it.
                 fillForm(person.getFirstname(), person.getLastname(), person.getPhone(),
                		 person.getMail(),
                		 person.getSite(),
                		 person.getBadge(),
                		 person.getAddress(),
                		 person.getCompany(),
                		 person.getFunction());
        	}
        }
    }
    
    public boolean validateAndSave() {
        InputMethodManager inputManager = (InputMethodManager) getRootFragment().getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before validation, so it closes even when the input is rejected.
        inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        // Invalid input returns false with nothing saved, and the parent's submit then stays on
        // the form.
        if (form.validate()) {
            if (encounter == null) {
                encounter = new Encounter();
                encounter.setMyCarte(true);
            }

            // Text is copied as it is, empty strings included; saveEncounter decides which values
            // reach the social person.
            encounter.setFirstname(firstNameField.getEditableText().toString());
            encounter.setLastname(lastNameField.getEditableText().toString());
            encounter.setCompany(companyField.getText().toString());
            encounter.setFunction(functionField.getText().toString());
            encounter.setPhone(phoneField.getEditableText().toString());
            encounter.setMail(emailField.getEditableText().toString());
            encounter.setSite(websiteField.getEditableText().toString());
            encounter.setBadge(badgeField.getEditableText().toString());
            encounter.setAddress(addressField.getEditableText().toString());

            // The form is a page of the global fragment's pager. If it has no parent, the social
            // person is not updated but the encounter below is still saved.
            NetworkingConnectionGlobalFragment globalFrag = (NetworkingConnectionGlobalFragment) getParentFragment();

            if (globalFrag != null) {
                globalFrag.saveEncounter(encounter, mailCheckBox.isChecked());
            }

            EncounterStore.getInstance().save(encounter, true);

            return true;
        } else {
            return false;
        }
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
    protected void bindViews(View v) {
        firstNameField = (EditText) v.findViewById(R.id.firstname);
        lastNameField = (EditText) v.findViewById(R.id.lastname);
        companyField = (EditText) v.findViewById(R.id.company);
        functionField = (EditText) v.findViewById(R.id.function);
        phoneField = (EditText) v.findViewById(R.id.phone);
        emailField = (EditText) v.findViewById(R.id.email);
        websiteField = (EditText) v.findViewById(R.id.website);
        badgeField = (EditText) v.findViewById(R.id.badge);
        addressField = (EditText) v.findViewById(R.id.address);
        legalLayout = (LinearLayout) v.findViewById(R.id.legal_mention);
        cnilText = (TextView) v.findViewById(R.id.cnil_text);
        mailCheckBox = (CheckBox) v.findViewById(R.id.mail_box);
    }

    @Override
    public int getLayoutId() {
    	return R.layout.networking_card_form_layout;
    }

    /**
     * Needs bindViews and setupViews to have run, because the fields and form are null before
     * that. Mail opt-in is set separately through setMailChecked.
     */
    public void fillForm(String firstname, String lastname, String phone, String mail, String site, String badge, String address, String company, String function) {
        firstNameField.setText(firstname);
        lastNameField.setText(lastname);
        companyField.setText(company);
        functionField.setText(function);
        phoneField.setText(phone);
        emailField.setText(mail);
        websiteField.setText(site);
        badgeField.setText(badge);
        addressField.setText(address);

        // Runs form.validate() on the filled values. The result is not used here.
        form.validate();
    }
    
    public void setMailChecked(boolean checked) {
    	// Needs bindViews to have run, because mailCheckBox is null before that.
    	mailCheckBox.setChecked(checked);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides the keyboard every time the page pauses.
        InputMethodManager inputManager = (InputMethodManager) getRootFragment().getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

}
