/*
 * Receives the outcome of a sign-in: a ready account, an error, or a cancellation.
 */
package com.alsadex.auth;

import android.accounts.Account;

public interface AccountCallback {
    void onAccountReady(Account account);
    void onAuthError();
    void onAuthCancelled();
}
