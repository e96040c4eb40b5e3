/*
 * Signs a user in or up in the background, chosen by the intent action set by the two starter
 * methods. Each path checks connectivity first, calls the auth service, stores the account when
 * the response holds both tokens and posts AuthSuccessEvent, or posts an AuthErrorEvent whose
 * message depends on the exception caught.
 */
package com.alsadex.services;

import android.accounts.NetworkErrorException;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.alsadex.auth.AuthAccounts;
import com.alsadex.auth.AuthServiceProvider;
import com.alsadex.exceptions.EmailNotConfirmedException;
import com.alsadex.exceptions.ExpiredTokenException;
import com.alsadex.exceptions.MissingTokenException;
import com.alsadex.exceptions.WrongCredentialsException;
import com.alsadex.utils.NetworkUtils;
import com.alsadex.utils.Preconditions;
import de.greenrobot.event.EventBus;
import com.heidelberg.diabeteskongress.R;
import timber.log.Timber;

import java.util.Map;

/**
 * IntentService to handle local account signin and signup.
 */
public class SignInUpService extends IntentService {

  /**
   * Intent actions that onHandleIntent dispatches on; any other action is only logged.
   */
  private static final String ACTION_UP = "action_sign_up";
  private static final String ACTION_IN = "action_sign_in";

  /**
   * Extra keys shared by the starter methods and the two handlers.
   */
  private static final String EXTRA_EVENT_ID = "extra_event_id";
  private static final String EXTRA_EMAIL = "extra_email";
  private static final String EXTRA_PASSWORD = "extra_password";
  private static final String EXTRA_FIRSTNAME = "extra_firstname";
  private static final String EXTRA_LASTNAME = "extra_lastname";

  /**
   * Start the service as sign in task.
   *
   * @param context
   *     Android context.
   * @param eventId
   *     The event id to be used for login.
   * @param email
   *     User email.
   * @param password
   *     User password.
   */
  public static void startSignIn(Context context, long eventId, String email, String password) {
    Intent intent = new Intent(context, SignInUpService.class);
    intent.setAction(ACTION_IN);
    intent.putExtra(EXTRA_EVENT_ID, eventId);
    intent.putExtra(EXTRA_EMAIL, email);
    intent.putExtra(EXTRA_PASSWORD, password);
    context.startService(intent);
  }

  /**
   * Start the service as signup task.
   *
   * @param context
   *     Android context.
   * @param eventId
   *     The event id to be used for sign up.
   * @param email
   *     User Email.
   * @param password
   *     User password.
   * @param firstname
   *     User firstname.
   * @param lastname
   *     User lastname.
   */
  public static void startSignUp(Context context,
                                 long eventId,
                                 String email,
                                 String password,
                                 String firstname,
                                 String lastname) {

    Intent intent = new Intent(context, SignInUpService.class);
    intent.setAction(ACTION_UP);
    intent.putExtra(EXTRA_EVENT_ID, eventId);
    intent.putExtra(EXTRA_EMAIL, email);
    intent.putExtra(EXTRA_PASSWORD, password);
    intent.putExtra(EXTRA_FIRSTNAME, firstname);
    intent.putExtra(EXTRA_LASTNAME, lastname);
    context.startService(intent);
  }

  public SignInUpService() {
    super(SignInUpService.class.getName());
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    String action = intent.getAction();
    // Constant-first comparison keeps a null action on the logging branch instead of throwing.
    if (ACTION_IN.equals(action)) {
      signIn(intent);
    } else if (ACTION_UP.equals(action)) {
      signUp(intent);
    } else {
      Timber.e("Action %s not valid", action);
    }
  }

  /**
   * Sign-up requires a non-zero event id, while sign-in has no such check.
   */
  private void signUp(Intent intent) {
    String email = intent.getStringExtra(EXTRA_EMAIL);
    String password = intent.getStringExtra(EXTRA_PASSWORD);
    String firstName = intent.getStringExtra(EXTRA_FIRSTNAME);
    String lastName = intent.getStringExtra(EXTRA_LASTNAME);
    long eventId = intent.getLongExtra(EXTRA_EVENT_ID, 0);


    // Fails with an exception when the event id extra is missing, because it then reads as 0.
    Preconditions.checkArgument(eventId != 0);

    if (!NetworkUtils.isNetworkAvailable()) {
      // This early error carries the real event id, while the errors from the catch blocks below
      // carry 0.
      EventBus.getDefault().post(new AuthErrorEvent(eventId, getString(R.string.err_no_connection)));
      return;
    }

    try {
      // The service returns a property map; the account is stored only when both access_token and
      // refresh_token are present.
      Map<String, Object> props = AuthServiceProvider.getService().signUp(eventId, email, password, firstName, lastName);
      if (props.containsKey("access_token") && props.containsKey("refresh_token")) {
        AuthAccounts.storeAccount(this,
                email,
                password,
                props.get("access_token").toString(),
                props.get("refresh_token").toString(),
                eventId);
      }
      // Posted even when the tokens were missing and no account was stored.
      EventBus.getDefault().post(new AuthSuccessEvent(eventId));
    } catch (NetworkErrorException e) {
      Timber.w(e, "No network");
      // Each failure is logged and then posted as an error event with event id 0 and a message
      // chosen by exception type: a network error gives the no-connection text, wrong credentials
      // and an unconfirmed email give fixed English texts, and every other case gives the generic
      // try-later text.
      EventBus.getDefault().post(new AuthErrorEvent(0, getString(R.string.err_no_connection)));
    } catch (ExpiredTokenException e) {
      Timber.w(e, "Expired Token on Sign Up");
      EventBus.getDefault().post(new AuthErrorEvent(0, getString(R.string.error_unknown_try_later)));
    } catch (WrongCredentialsException e) {
      Timber.w(e, "Wrong credentials");
      EventBus.getDefault().post(new AuthErrorEvent(0, "Wrong credentials"));
    } catch (MissingTokenException e) {
      Timber.e(e, "Missing token in Sign Up. Wat?");
      EventBus.getDefault().post(new AuthErrorEvent(0, getString(R.string.error_unknown_try_later)));
    } catch (EmailNotConfirmedException e) {
      Timber.w(e, "EmailNotConfirmedException");
      EventBus.getDefault().post(new AuthErrorEvent(0, "Email now needs to be confirmed"));
    } catch (Exception e) {
      Timber.e(e, "Error on Sign Up");
      EventBus.getDefault().post(new AuthErrorEvent(0, getString(R.string.error_unknown_try_later)));
    }
  }

  /**
   * Same flow as signUp but calls login and does not check the event id, so a missing extra is
   * passed on as 0.
   */
  private void signIn(Intent intent) {
    String email = intent.getStringExtra(EXTRA_EMAIL);
    String password = intent.getStringExtra(EXTRA_PASSWORD);
    long eventId = intent.getLongExtra(EXTRA_EVENT_ID, 0);

    if (!NetworkUtils.isNetworkAvailable()) {
      // Reported with the given event id; the errors from the catch blocks below use 0.
      EventBus.getDefault().post(new AuthErrorEvent(eventId, getString(R.string.err_no_connection)));
      return;
    }

    try {
      Map<String, Object> props = AuthServiceProvider.getService().login(eventId, email, password);
      // Both tokens must be present for the account to be stored; AuthSuccessEvent is posted
      // either way.
      if (props.containsKey("access_token") && props.containsKey("refresh_token")) {
        AuthAccounts.storeAccount(this,
                email,
                password,
                props.get("access_token").toString(),
                props.get("refresh_token").toString(),
                eventId);
      }
      EventBus.getDefault().post(new AuthSuccessEvent(eventId));
    } catch (NetworkErrorException e) {
      Timber.w(e, "No network");
      // The catch blocks map exceptions to messages as in signUp, apart from the wording for an
      // unconfirmed email.
      EventBus.getDefault().post(new AuthErrorEvent(0, getString(R.string.err_no_connection)));
    } catch (ExpiredTokenException e) {
      Timber.w(e, "Expired Token on Sign In");
      EventBus.getDefault().post(new AuthErrorEvent(0, getString(R.string.error_unknown_try_later)));
    } catch (WrongCredentialsException e) {
      Timber.w(e, "Wrong credentials");
      EventBus.getDefault().post(new AuthErrorEvent(0, "Wrong credentials"));
    } catch (MissingTokenException e) {
      Timber.e(e, "Missing token in Sign In. Wat?");
      EventBus.getDefault().post(new AuthErrorEvent(0, getString(R.string.error_unknown_try_later)));
    } catch (EmailNotConfirmedException e) {
      Timber.w(e, "EmailNotConfirmedException");
      EventBus.getDefault().post(new AuthErrorEvent(0, "Email needs to be confirmed"));
    } catch (Exception e) {
      Timber.e(e, "Exception in Sign In");
      EventBus.getDefault().post(new AuthErrorEvent(0, getString(R.string.error_unknown_try_later)));
    }
  }
}
