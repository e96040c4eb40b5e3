/*
 * Account authenticator that the system calls through AccountManager for this app's accounts.
 * Adding an account returns an intent for the sign-in screen instead of a result. A token request
 * trades the refresh token stored in the account's user data for a new pair of access and refresh
 * tokens. The other operations throw UnsupportedOperationException.
 */
package com.alsadex.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alsadex.exceptions.UnauthorizedException;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * The account authenticator of the accounts AuthAccounts keeps: a new account is made on the
 * sign-in screen, and a token AccountManager no longer holds is renewed with the account's refresh
 * token.
 */
public class Authenticator extends AbstractAccountAuthenticator {
    private final Context context;

    public Authenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        // The options carry the event id and hints.
        Intent intent = new Intent(context, GEAuthentActivity.class);
        // The caller's options are copied into the intent, so the sign-in screen gets the event id
        // and the hints.
        intent.putExtras(options);
        // The response goes with the intent so the sign-in screen can report its result, or a
        // cancel, back to AccountManager.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle result = new Bundle();
        // Returning KEY_INTENT tells AccountManager to launch the sign-in screen instead of
        // handing back an account.
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) throws NetworkErrorException {
        AccountManager accountManager = AccountManager.get(context);
        Bundle result = new Bundle();
        try {
            // The stored refresh token is read from the account's user data. The new one is stored
            // before this method returns, so the next request does not use a spent token.
            JsonNode tokens = AuthServiceProvider.getService().refreshToken(accountManager.getUserData(account, "key_refresh_token"));
            // The server replaces the refresh token with each new pair.
            accountManager.setUserData(account, "key_refresh_token", tokens.path("refresh_token").asText());
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            // Jackson's path() gives a missing node for an absent field, and asText() then returns
            // an empty string instead of throwing.
            result.putString(AccountManager.KEY_AUTHTOKEN, tokens.path("access_token").asText());
        } catch (UnauthorizedException e) {
            // A rejected refresh token is reported as bad authentication, with the exception's
            // message in place of a token; only UnauthorizedException is caught here.
            result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_BAD_AUTHENTICATION);
            result.putString(AccountManager.KEY_ERROR_MESSAGE, e.getMessage());
        }
        return result;
    }

    // The rest is not used by the app.

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        throw new UnsupportedOperationException();
    }
}
