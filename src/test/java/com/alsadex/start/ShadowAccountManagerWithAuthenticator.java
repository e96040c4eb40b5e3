package com.alsadex.start;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The host's account service (robolectric.properties makes it every test's). Robolectric's
 * AccountManager keeps accounts, passwords, user data and tokens in memory but binds no
 * authenticator. Here, as the system's account service does, adding an account and getting a token
 * that is not cached bind the service the manifest declares for the account's type
 * (android.accounts.AccountAuthenticator with its authenticator xml) and ask it.
 */
@Implements(AccountManager.class)
public class ShadowAccountManagerWithAuthenticator extends ShadowAccountManager {

    private interface Request {
        void send(IAccountAuthenticator authenticator, IAccountAuthenticatorResponse response) throws RemoteException;
    }

    @Implementation
    @Override
    protected String blockingGetAuthToken(final Account account, final String authTokenType, boolean notifyAuthFailure) {
        String token = super.blockingGetAuthToken(account, authTokenType, notifyAuthFailure);
        if (token != null) {
            return token;
        }
        try {
            Bundle result = ask(account.type, new Request() {
                @Override
                public void send(IAccountAuthenticator authenticator, IAccountAuthenticatorResponse response) throws RemoteException {
                    authenticator.getAuthToken(response, account, authTokenType, new Bundle());
                }
            });
            token = result.getString(AccountManager.KEY_AUTHTOKEN);
            setAuthToken(account, authTokenType, token);
            return token;
        } catch (Exception e) {
            throw ShadowAccountManagerWithAuthenticator.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * The authenticator's answer (the app passes no activity: the account screen's intent comes
     * back in the result), given to the callback on the handler's thread, else the main thread.
     */
    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> addAccount(final String accountType, final String authTokenType,
            final String[] requiredFeatures, final Bundle addAccountOptions, Activity activity,
            final AccountManagerCallback<Bundle> callback, Handler handler) {
        Bundle result = null;
        Exception error = null;
        try {
            result = ask(accountType, new Request() {
                @Override
                public void send(IAccountAuthenticator authenticator, IAccountAuthenticatorResponse response) throws RemoteException {
                    authenticator.addAccount(response, accountType, authTokenType, requiredFeatures, addAccountOptions);
                }
            });
        } catch (Exception e) {
            error = e;
        }
        final AccountManagerFuture<Bundle> future = new Answered(result, error);
        if (callback != null) {
            new Handler(handler != null ? handler.getLooper() : Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.run(future);
                }
            });
        }
        return future;
    }

    /**
     * Binds the authenticator of the account type, sends it the request and gives its answer. As the
     * system's service answers on its own side, a request from another thread (the upload queue's)
     * is carried out on the main thread while the caller waits.
     */
    private static Bundle ask(final String accountType, final Request request) throws Exception {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            FutureTask<Bundle> onMain = new FutureTask<>(new Callable<Bundle>() {
                @Override
                public Bundle call() throws Exception {
                    return ask(accountType, request);
                }
            });
            new Handler(Looper.getMainLooper()).post(onMain);
            try {
                return onMain.get();
            } catch (ExecutionException e) {
                throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
            }
        }
        Context context = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(context.getPackageName());
        ServiceInfo info = context.getPackageManager().resolveService(bind, PackageManager.GET_META_DATA).serviceInfo;
        XmlResourceParser xml = info.loadXmlMetaData(context.getPackageManager(), AccountManager.AUTHENTICATOR_META_DATA_NAME);
        while (xml.next() != XmlResourceParser.START_TAG) {
        }
        String type = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType");
        xml.close();
        if (!accountType.equals(type)) {
            throw new AuthenticatorException("no authenticator for " + accountType);
        }
        // the caller the authenticator answers is the system, which holds this permission
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), bind).create().get();
        final Bundle[] result = new Bundle[1];
        request.send(IAccountAuthenticator.Stub.asInterface(service.onBind(bind)), new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle bundle) {
                result[0] = bundle;
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int code, String message) {
                result[0] = new Bundle();
                result[0].putInt(AccountManager.KEY_ERROR_CODE, code);
                result[0].putString(AccountManager.KEY_ERROR_MESSAGE, message);
            }
        });
        if (result[0].containsKey(AccountManager.KEY_ERROR_CODE)) {
            throw new AuthenticatorException(result[0].getString(AccountManager.KEY_ERROR_MESSAGE));
        }
        return result[0];
    }

    /** A request the authenticator has answered. */
    private static class Answered implements AccountManagerFuture<Bundle> {

        private final Bundle result;
        private final Exception error;

        Answered(Bundle result, Exception error) {
            this.result = result;
            this.error = error;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return true;
        }

        @Override
        public Bundle getResult() throws AuthenticatorException {
            if (error != null) {
                throw error instanceof AuthenticatorException ? (AuthenticatorException) error : new AuthenticatorException(error);
            }
            return result;
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit) throws AuthenticatorException {
            return getResult();
        }
    }

    // AccountManager's own method throws AuthenticatorException, which this override can't declare
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
