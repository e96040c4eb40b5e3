/*
 * Links each event id to a stored account name in the app preferences and resolves that name
 * against the AccountManager accounts of one fixed type. signIn either returns a matching account
 * at once or starts the AccountManager add-account flow. That flow's credential intent is rerouted
 * to GEAuthentActivity. storeAccount records the account, its password, its tokens and the
 * per-event name once login succeeds. getAuthToken blocks for a token and, on an authenticator
 * failure, drops both the preference entry and the account. Every entry point builds the same
 * preference key from the event id, so that key format must stay identical across them.
 */
package com.alsadex.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.alsadex.Application;
import com.alsadex.utils.CollectionUtils;
import com.alsadex.utils.Preconditions;

import java.io.IOException;
import timber.log.Timber;

/**
 * Helper class working directly on AccountManager
 */
public class AuthAccounts {

    /**
     * Returns the account whose name is stored for this event. Returns null when no name is stored
     * or no account of the type carries that name.
     */
    public static Account getAccount(Context context, long eventId) {
        // The key embeds the event id: event 42 reads preferences_account_name_42, so each event
        // keeps its own signed-in account name.
        String accountName = Application.getInstance().getPreferences().getString(String.format("preferences_account_name_%d", eventId), null);
        Account account= null;
        if (!TextUtils.isEmpty(accountName)) {
            AccountManager accountManager = AccountManager.get(context);
            Account[] accounts = accountManager.getAccountsByType("com.heidelberg.diabeteskongress.auth");

            if (CollectionUtils.isEmpty(accounts)) {
                // When the name is stored but no account of the type exists at all, the name is
                // cleared so it no longer points anywhere. A non-empty list without a match leaves
                // the name in place.
                Application.getInstance().getPreferences().edit().putString(String.format("preferences_account_name_%d", eventId), null).apply();
            } else {
                // Linear scan; the first account whose name equals the stored one wins.
                for (Account candidate : accounts) {
                    if (accountName.equals(candidate.name)) {
                        account = candidate;
                        break;
                    }
                }
            }
        }
        return account;
    }

    /**
     * Overload in which the activity both launches the login screen and serves as the Context.
     */
    public static void signIn(final Activity activity, final AuthOptions options, final AccountCallback callback) {
        signIn(activity, activity, options, callback);
    }

    /**
     * A stored name that matches an existing account calls onAccountReady synchronously, before
     * this method returns. Otherwise the result arrives later through the AccountManager callback.
     * Only callback is checked here; from is checked in requestAddAccount, which needs a Fragment
     * or an Activity.
     */
    public static void signIn(final Object from, final Context context, final AuthOptions options, final AccountCallback callback) {
        Preconditions.checkNotNull(callback);
        String accountName = Application.getInstance().getPreferences().getString(String.format("preferences_account_name_%d", options.getEventId()), null);
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("com.heidelberg.diabeteskongress.auth");
        // Unlike getAccount, a missing match here does not clear the stored name; the add-account
        // flow starts instead.
        if (!TextUtils.isEmpty(accountName) && !CollectionUtils.isEmpty(accounts)) {
            for (Account account : accounts) {
                if (accountName.equals(account.name)) {
                    callback.onAccountReady(account);
                    return;
                }
            }
        }

        //No matching account available
        requestAddAccount(from, context, options, callback);
    }

    /**
     * Blocks while AccountManager asks the authenticator, so it must not run on the main thread.
     * Returns null when no account is linked to the event, or when the request is cancelled or
     * fails with an I/O error.
     */
    public static String getAuthToken(Context context, long eventId) {
        String token = null;
        Account account = getAccount(context, eventId);
        if (account != null) {
            try {
                AccountManager accountManager = AccountManager.get(context);
                // The token type full must match the one used by addAccount and storeAccount. With
                // notifyAuthFailure true, the authenticator may post a notification instead of
                // returning a token when it needs user input.
                token=accountManager.blockingGetAuthToken(account, "full", true);
            } catch (OperationCanceledException e) {
                Timber.w(e, "lel");
            } catch (IOException e) {
                Timber.w(e, "lel");
            } catch (AuthenticatorException e) {
                //This account doesn't work anymore
                clearAccount(eventId);
                // With both the preference entry and the account gone, the next signIn for this
                // event finds no match and goes through addAccount again.
                AccountManager.get(context).removeAccount(account, null, null);
                Timber.w(e, "lel");
            }
        }
        return token;
    }

    /**
     * Drops the token from the AccountManager cache, so the next getAuthToken asks the
     * authenticator rather than returning the cached value.
     */
    public static void invalidateAuthToken(Context context, String authToken) {
        AccountManager.get(context).invalidateAuthToken("com.heidelberg.diabeteskongress.auth", authToken);
    }

    /**
     * GEAuthentActivity reads these same key names from the intent extras copied below.
     */
    private static void requestAddAccount(final Object from, final Context context,final AuthOptions options, final AccountCallback callback) {
        Preconditions.checkArgument(from instanceof Fragment || from instanceof Activity);
        Bundle args = new Bundle();
        args.putLong("key_event_id", options.getEventId());
        args.putString("arg_login_hint", options.getHintLogin());
        args.putString("arg_password_hint", options.getHintPassword());
        AccountManager accountManager = AccountManager.get(context);
        assert accountManager != null;
        accountManager
                .addAccount("com.heidelberg.diabeteskongress.auth", "full", null, args, null, new AccountManagerCallback<Bundle>() {
                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {
                        // This branch reports a cancellation seen on the future; a cancellation
                        // raised by getResult lands in the catch below as onAuthError instead.
                        if (future.isCancelled()) {
                            callback.onAuthCancelled();
                        } else {
                            try {
                                Bundle result = future.getResult();
                                // A non-null KEY_INTENT means the authenticator needs the user to
                                // enter credentials.
                                Intent intent = (Intent) result.getParcelable(AccountManager.KEY_INTENT);

                                if (intent != null) {
                                    // The authenticator's intent is not launched as is. Its action
                                    // and extras are copied onto an explicit GEAuthentActivity
                                    // intent, which is started for result with request code 100
                                    // from the fragment or activity that asked.
                                    Intent authentIntent = new Intent(context, GEAuthentActivity.class);
                                    authentIntent.setAction(intent.getAction());
                                    authentIntent.putExtras(intent.getExtras());
                                    if (from instanceof Fragment) {
                                        ((Fragment) from).startActivityForResult(authentIntent, 100);
                                    } else if (from instanceof Activity) {
                                        ((Activity) from).startActivityForResult(authentIntent, 100);
                                    }
                                } else {
                                    //AccountCreated: get the new account.
                                    String name = result.getString(AccountManager.KEY_ACCOUNT_NAME);
                                    String type = result.getString(AccountManager.KEY_ACCOUNT_TYPE);
                                    // The account is built from the returned strings rather than
                                    // looked up. It still equals the stored one, since Account
                                    // equality compares name and type.
                                    callback.onAccountReady(new Account(name, type));
                                }
                            } catch (OperationCanceledException | IOException | AuthenticatorException e) {
                              // Cancellation, I/O and authenticator failures from getResult all
                              // end in onAuthError.
                              callback.onAuthError();
                            }
                        }
                    }
                }, null);
    }

    /**
     * Stores the password, and the refresh token as user data, on the account named userName. The
     * auth token is cached under type full in both branches, which is where getAuthToken reads it.
     */
    public static void storeAccount(Context context, String userName, String rawPassword, String token, String refreshToken, long eventId) {
        Bundle userData = new Bundle();
        userData.putString("key_refresh_token", refreshToken);
        Account account = new Account(userName, "com.heidelberg.diabeteskongress.auth");
        if (!AccountManager.get(context).addAccountExplicitly(account, rawPassword, userData)) {
            // Signed in again: the account is kept, with the new password and refresh token.
            AccountManager.get(context).setPassword(account, rawPassword);
            AccountManager.get(context).setUserData(account, "key_refresh_token", refreshToken);
        }
        AccountManager.get(context).setAuthToken(account, "full", token);
        // The account is keyed by userName alone, so two event ids signed in as the same user
        // share one AccountManager account.
        Application.getInstance().getPreferences().edit().putString(String.format("preferences_account_name_%d", eventId), userName).apply();
    }

    /**
     * Forgets only this event's link; the AccountManager account and its tokens remain, so other
     * events that store the same name still resolve it.
     */
    public static void clearAccount(final long eventId) {
        Application.getInstance().getPreferences().edit().remove(String.format("preferences_account_name_%d", eventId)).apply();
    }
}
