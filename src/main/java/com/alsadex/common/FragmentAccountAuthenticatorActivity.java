package com.alsadex.common;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * The framework's AccountAuthenticatorActivity on a FragmentActivity: the response of the
 * authenticator request that started it gets the result set here, or "canceled" when it finishes
 * without one.
 */
public class FragmentAccountAuthenticatorActivity extends FragmentActivity {

    private AccountAuthenticatorResponse response;
    private Bundle result;

    public final void setAccountAuthenticatorResult(Bundle result) {
        this.result = result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        response = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (response != null) {
            response.onRequestContinued();
        }
    }

    @Override
    public void finish() {
        if (response != null) {
            if (result != null) {
                response.onResult(result);
            } else {
                response.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            response = null;
        }
        super.finish();
    }
}
