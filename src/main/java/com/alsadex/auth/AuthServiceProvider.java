/*
 * Lazily creates one shared AuthClient using double-checked locking. The volatile field lets
 * threads that skip the lock see a fully built instance.
 */
package com.alsadex.auth;

import com.alsadex.requesters.ServiceFactory;

public class AuthServiceProvider {

    private static volatile AuthClient instance = null;

    private AuthServiceProvider() {

    }

    public static AuthClient getService() {
        if (instance == null) {
            synchronized (AuthServiceProvider.class) {
                if (instance == null) {
                    instance = new AuthClient(ServiceFactory.createAuthService());
                }
            }
        }
        return instance;
    }
}
