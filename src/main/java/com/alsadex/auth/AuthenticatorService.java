package com.alsadex.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Binds the Authenticator for AccountManager (res/xml/authenticator.xml names its account type).
 */
public class AuthenticatorService extends Service {
    private Authenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
