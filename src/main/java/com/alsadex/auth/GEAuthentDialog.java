/*
 * Collects credentials in one of two layouts, sign-in or sign-up, and hands them to
 * SignInUpService rather than calling the server itself. The result comes back asynchronously as
 * EventBus events, which arrive only while the dialog is resumed. An error event re-enables the
 * form and shows a message. A success event sets RESULT_OK on the host activity and finishes it.
 * Switching mode replaces this dialog with a new instance whose arguments carry the values typed
 * so far. The form stays disabled from submit until an error event arrives.
 */
package com.alsadex.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.alsadex.modules.analytics.Analytics;
import com.alsadex.services.AuthErrorEvent;
import com.alsadex.services.AuthSuccessEvent;
import com.alsadex.services.SignInUpService;
import com.alsadex.theme.style.LnsAdapterFlags;
import com.alsadex.utils.ApiKeyProvider;
import com.alsadex.utils.CollectionUtils;
import com.alsadex.utils.Notifier;
import com.alsadex.utils.ViewUtils;
import com.heidelberg.diabeteskongress.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import timber.log.Timber;

public class GEAuthentDialog extends DialogFragment implements TextWatcher {

    private EditText emailField;
    private EditText passwordField;
    private EditText firstNameField;
    private EditText lastNameField;
    private TextView signUpButton;
    private TextView alreadyHaveAccountButton;
    private TextView titleView;
    private SmoothProgressBar progressBar;

    private ViewGroup appMsgContainer;
    /**
     * Read from the arguments in onCreateDialog and fixed for this instance. It chooses the
     * layout, the submit listener, and whether the name fields count in updateSubmitState.
     */
    private boolean signInMode;

    /**
     * Resolved hints are kept so switchMode can hand them to the replacement dialog.
     */
    private String hintLogin;
    private String hintPassword;

    private View.OnClickListener signInListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // null means the credentials come from the form fields, not from a stored account.
            signIn(null);
        }
    };

    private View.OnClickListener signUpListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            signUp();
        }
    };

    private View.OnClickListener alreadyHaveAccountListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            switchMode();
        }
    };
    /**
     * Root of the inflated layout; disableForm and enableForm walk it to toggle every EditText.
     */
    private View rootView;


    /**
     * Argument keys must match those read in onCreateDialog, setupListeners, getHint and
     * getEventId. The email, password and name values prefill the fields after a mode switch and
     * may be null on first show.
     */
    public static GEAuthentDialog newInstance(boolean isSignIn, long eventId, String hintLogin, String hintPassword, String email, String password, String firstname, String lastname) {
        GEAuthentDialog dialog = new GEAuthentDialog();
        Bundle args = new Bundle();
        args.putBoolean("extra_state_sign_in", isSignIn);
        args.putString("extra_firstname", firstname);
        args.putString("extra_lastname", lastname);
        args.putString("extra_password", password);
        args.putString("extra_email", email);
        args.putLong("key_event_id", eventId);
        args.putString("extra_hint_login", hintLogin);
        args.putString("extra_hint_password", hintPassword);

        dialog.setArguments(args);
        return dialog;
    }

    public static GEAuthentDialog newInstance(boolean isSignIn, long eventId, String hintLogin, String hintPassword) {
        return newInstance(isSignIn, eventId, hintLogin, hintPassword, null, null, null, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so events posted while the dialog is
        // paused do not reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Must be read before createView, which picks the layout from it.
        signInMode = getArguments().getBoolean("extra_state_sign_in");

        rootView = createView();
        Dialog dialog = new AlertDialog.Builder(getActivity()).setView(rootView).create();
        // Back, on key release, cancels the whole host activity with RESULT_CANCELED and records a
        // failed auth, instead of only dismissing the dialog. Returning true consumes that
        // release; every other key event returns false.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    getActivity().setResult(Activity.RESULT_CANCELED);
                    Analytics.getInstance().trackAuth(getEventId(), false);
                    getActivity().finish();
                    result = true;
                }
                return result;

            }
        });
        // Outside touches cannot dismiss the dialog, so the user leaves only through the back
        // handler above or an auth result.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }


    private View createView() {
        View view;
        if (signInMode) {
            view = getActivity().getLayoutInflater().inflate(R.layout.dialog_authent_sign_in, null);
        } else {
            view = getActivity().getLayoutInflater().inflate(R.layout.dialog_authent_sign_up, null);
        }
        bindViews(view);
        setupListeners();
        return view;
    }


    /**
     * The name fields and the accounts views exist only in some layouts; findViewById yields null
     * for the rest. setupListeners and loadAccounts check for those nulls. updateSubmitState and
     * signUp read the name fields only in sign-up mode.
     */
    private void bindViews(View view) {
        emailField = (EditText) view.findViewById(R.id.edittext_email);
        passwordField = (EditText) view.findViewById(R.id.edittext_password);
        firstNameField = (EditText) view.findViewById(R.id.edittext_firstname);
        lastNameField = (EditText) view.findViewById(R.id.edittext_lastname);
        signUpButton = (TextView) view.findViewById(R.id.textview_sign_up);
        alreadyHaveAccountButton = (TextView) view.findViewById(R.id.textview_already_have_account);
        progressBar = (SmoothProgressBar) view.findViewById(R.id.smoothprogressbar);
        titleView = (TextView) view.findViewById(R.id.textview_title);
        appMsgContainer = (ViewGroup) view.findViewById(R.id.appmsg_container);
        formContainer = (ViewGroup) view.findViewById(R.id.form_container);
        accountsContainer = (ViewGroup) view.findViewById(R.id.accounts_container);
        accountsTitle = view.findViewById(R.id.textview_title_accounts);


    }
    private ViewGroup formContainer;
    private ViewGroup accountsContainer;
    private View accountsTitle;

    /**
     * The watchers are attached before the fields are filled from the arguments, so prefilled
     * values also run through updateSubmitState. The explicit call at the end sets the state once
     * every field is filled.
     */
    private void setupListeners() {
        alreadyHaveAccountButton.setOnClickListener(alreadyHaveAccountListener);
        emailField.addTextChangedListener(this);
        passwordField.addTextChangedListener(this);

        emailField.setText(getArguments().getString("extra_email"));
        passwordField.setText(getArguments().getString("extra_password"));

        hintLogin = getHint("extra_hint_login", getString(R.string.connection_login));
        hintPassword = getHint("extra_hint_password", getString(R.string.password));

        emailField.setHint(hintLogin);
        passwordField.setHint(hintPassword);

        // The custom IME action id that the layout gives the password field decides whether the
        // keyboard action signs in or signs up. The handler itself does not look at signInMode.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
                boolean handled = true;
                switch (actionId) {
                    case R.id.ime_action_sign_in:
                        signIn(null);
                        break;
                    case R.id.ime_action_sign_up:
                        signUp();
                        break;
                    default:
                        handled = false;
                }
                return handled;
            }
        });
        // One button submits in both modes; only its listener differs.
        if (signInMode) {
            signUpButton.setOnClickListener(signInListener);
        } else {
            signUpButton.setOnClickListener(signUpListener);
        }
        if (lastNameField != null) {
            lastNameField.addTextChangedListener(this);
            lastNameField.setText(getArguments().getString("extra_lastname"));
        }
        if (firstNameField != null) {
            firstNameField.addTextChangedListener(this);
            firstNameField.setText(getArguments().getString("extra_firstname"));
        }
        progressBar.setSmoothProgressDrawableColor(LnsAdapterFlags.getDefaultStyle().getPrimaryColor());
        // INVISIBLE rather than GONE keeps the bar's layout space, so showing it in disableForm
        // does not shift the form.
        progressBar.setVisibility(View.INVISIBLE);
        loadAccounts();
        updateSubmitState();

    }

    /**
     * getString returns defValue for a missing or null entry. The empty check also replaces an
     * empty hint passed by the caller with defValue.
     */
    private String getHint(final String key, final String defValue) {
        String hint = null;
        if (getArguments() != null) {
            hint = getArguments().getString(key, defValue);
        }
        if (TextUtils.isEmpty(hint)) {
            hint = defValue;
        }
        return hint;
    }


    /**
     * Adds one tappable entry per stored account of the type. With none, both the list and its
     * title are hidden. Layouts without the container show no list.
     */
    private void loadAccounts() {
        if (accountsContainer != null) {
            AccountManager accountManager = AccountManager.get(getActivity());
            Account[] accounts = accountManager.getAccountsByType("com.heidelberg.diabeteskongress.auth");


            if (CollectionUtils.isEmpty(accounts)) {
                accountsContainer.setVisibility(View.GONE);
                accountsTitle.setVisibility(View.GONE);
            } else {
                for (Account account : accounts) {
                    addAccountView(account);
                }
            }
        }
    }


    /**
     * Tapping an entry signs in with that account's name and the password AccountManager holds for
     * it, bypassing the form fields.
     */
    private void addAccountView(final Account account) {
        TextView view = (TextView) getActivity().getLayoutInflater().inflate(R.layout.account_picker_item, accountsContainer, false);
        view.setText(account.name);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view1) {signIn(account);}
        });
        accountsContainer.addView(view);
    }


    /**
     * Submit is enabled only when email and password are non-empty, plus both names in sign-up
     * mode. For example, in sign-in mode with the email set and the password empty, the button
     * stays disabled.
     */
    private void updateSubmitState() {
        boolean canSubmit = !TextUtils.isEmpty(emailField.getText());
        canSubmit &= !TextUtils.isEmpty(passwordField.getText());
        if (!signInMode) {
            if (TextUtils.isEmpty(firstNameField.getText()) || TextUtils.isEmpty(lastNameField.getText())) {
                canSubmit = false;
            }
        }

        signUpButton.setEnabled(canSubmit);
    }



    /**
     * While a request runs, disables the submit and mode buttons, every account entry and every
     * EditText under the root, and shows the progress bar.
     */
    private void disableForm() {
        signUpButton.setEnabled(false);
        alreadyHaveAccountButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        if (accountsContainer != null) {
            ViewUtils.setChildrenEnabled(TextView.class, accountsContainer, false);
        }
        ViewUtils.setChildrenEnabled(EditText.class, rootView,
              false);
    }

    /**
     * Reverses disableForm, except that the submit button returns to whatever updateSubmitState
     * allows rather than being enabled outright.
     */
    private void enableForm() {
        updateSubmitState();
        alreadyHaveAccountButton.setEnabled(true);
        progressBar.setVisibility(View.INVISIBLE);

        if (accountsContainer != null) {
            ViewUtils.setChildrenEnabled(TextView.class, accountsContainer, true);
        }
        ViewUtils.setChildrenEnabled(EditText.class, rootView,
              true);

    }

    /*package*/ final void signIn(final Account account) {
        Timber.d("Clicked on sign in");
        String rawPassword;
        String userName;

        // Disabled first; only an AuthErrorEvent re-enables the form, while success finishes the
        // activity.
        disableForm();

        // A stored account supplies its name and saved password unchanged. Otherwise the email
        // field and the value from encryptPassword are sent.
        if (account != null) {
            userName = account.name;
            AccountManager accountManager = AccountManager.get(getActivity());
            rawPassword =  accountManager.getPassword(account);
        }else{
            userName = emailField.getText().toString();
            rawPassword = encryptPassword();
        }
        // Only starts the request; the outcome arrives as an AuthErrorEvent or AuthSuccessEvent,
        // handled below.
        SignInUpService.startSignIn(getActivity(), getEventId(), userName, rawPassword);

    }


     /*package*/ final void signUp() {
        Timber.d("Clicked on sign up");

         disableForm();

        // Sign-up and form sign-in both send the password through encryptPassword, so the server
        // receives the same transformed value on either path.
        String password =encryptPassword();
        SignInUpService.startSignUp(getActivity(), getEventId(), emailField.getText().toString(), password,
                firstNameField.getText().toString(), lastNameField.getText().toString());
    }

     /*package*/ final void switchMode() {
        // Carries the typed email and password into the new dialog. In sign-in mode the name
        // fields are absent, so the names come from this dialog's arguments, keeping what was
        // typed before an earlier switch.
        String email = String.valueOf(emailField.getText());
        String password = String.valueOf(passwordField.getText());

        String firstname = signInMode ? getArguments().getString("extra_firstname") : String.valueOf(
                firstNameField.getText());
        String lastname = signInMode ? getArguments().getString("extra_lastname") : String.valueOf(
                lastNameField.getText());

        // !signInMode flips the layout: a sign-in dialog is replaced by a sign-up one prefilled
        // with the same email and password.
        GEAuthentDialog geAuthentDialog = GEAuthentDialog.newInstance(!signInMode, getEventId(), hintLogin, hintPassword, email, password, firstname, lastname);
        dismiss();
        // The tag is the one GEAuthentActivity checks, so after recreation it finds a dialog and
        // does not add a second one.
        geAuthentDialog.show(getFragmentManager(), "dialog_authent");
     }

    /**
     * Returns the SHA-1 result from ApiKeyProvider. If that throws, the error is logged and the
     * field text is returned unchanged, so submission still goes ahead.
     */
    private String encryptPassword() {
        String encryptedPassword;
        try {
            encryptedPassword = ApiKeyProvider.sha1(passwordField.getText().toString());
        } catch (Exception e) {
            Timber.e(e, "Cannot encrypt password in sha1");
            encryptedPassword = passwordField.getText().toString();
        }
        return encryptedPassword;
    }

    /*package*/ final long getEventId() {
        // Zero when the argument is missing, since getLong defaults to 0.
        return getArguments().getLong("key_event_id");
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

    }

    @Override
    public void afterTextChanged(final Editable editable) {
        // Any edit in a watched field recomputes whether submit is allowed.
        updateSubmitState();
    }


    /**
     * EventBus delivers this on the main thread because of the onEventMainThread name. The message
     * is attached to appMsgContainer inside this dialog's layout.
     */
    public void onEventMainThread(AuthErrorEvent errorEvent) {
        enableForm();
        com.devspark.appmsg.AppMsg alert = com.devspark.appmsg.AppMsg.makeText(getActivity(), errorEvent.message, com.devspark.appmsg.AppMsg.STYLE_ALERT);
        alert.setParent(appMsgContainer);
        Notifier.show(alert);

    }

    /**
     * RESULT_OK with KEY_BOOLEAN_RESULT set to true reports success to whoever started the host
     * activity. Finishing the activity also removes this dialog.
     */
    public void onEventMainThread(AuthSuccessEvent successEvent) {
        Analytics.getInstance().trackAuth(getEventId(), true);
        Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_BOOLEAN_RESULT, true);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();

    }
}
