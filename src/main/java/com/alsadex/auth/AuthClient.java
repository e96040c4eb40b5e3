/*
 * Wraps the Retrofit AuthentService calls, supplying the Basic header from AuthHeader and a fixed
 * grant type where the endpoint has one. A RetrofitError counts as a connection failure when it is
 * a NETWORK error with no response, or when its cause is a socket timeout. Such failures are
 * rethrown as NetworkErrorException. Every other RetrofitError, such as an HTTP error status, is
 * rethrown unchanged.
 */
package com.alsadex.auth;

import android.accounts.NetworkErrorException;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.SocketTimeoutException;
import java.util.HashMap;

import retrofit.RetrofitError;

public class AuthClient {
    private AuthentService service;

    public AuthClient(AuthentService service) {
        this.service = service;
    }

    public HashMap<String, Object> login(long eventId, String username, String password) throws NetworkErrorException {
        try {
            // grant_type is fixed to password; the decoded response map is returned as is.
            return service.login(AuthHeader.buildAuthorization(), "password", eventId, username, password);
        } catch (RetrofitError e) {
            // connection error
            if ((e.getKind() == RetrofitError.Kind.NETWORK && e.getResponse() == null) || e.getCause() instanceof
                    SocketTimeoutException) {
                // sneakyThrow throws before the outer throw is reached; that throw only marks the
                // statement as ending the method.
                throw AuthClient.<RuntimeException>sneakyThrow(new NetworkErrorException("No network available", e));
            }
            throw e;
        }
    }

    /**
     * No checked exception is declared, yet a connection failure still reaches callers as
     * NetworkErrorException through sneakyThrow. Callers can only catch it through a broader type
     * such as Exception.
     */
    public com.fasterxml.jackson.databind.JsonNode refreshToken(String refreshToken) {
        try {
            return service.refreshToken(AuthHeader.buildAuthorization(), "refresh_token", refreshToken);
        } catch (RetrofitError e) {
            // connection error
            if ((e.getKind() == RetrofitError.Kind.NETWORK && e.getResponse() == null) || e.getCause() instanceof
                    SocketTimeoutException) {
                throw AuthClient.<RuntimeException>sneakyThrow(new NetworkErrorException("No network available", e));
            }
            throw e;
        }
    }


    public HashMap<String, Object> signUp(long eventId, String email, String password, String firstname, String
            lastname) throws NetworkErrorException {
        try {
            return service.signUp(AuthHeader.buildAuthorization(),eventId, email, password, firstname, lastname);
        } catch (RetrofitError e) {
            // connection error
            if ((e.getKind() == RetrofitError.Kind.NETWORK && e.getResponse() == null) || e.getCause() instanceof
                    SocketTimeoutException) {
                // signUp declares NetworkErrorException, so it is thrown directly.
                throw new NetworkErrorException("No network available", e);
            }
            throw e;
        }
    }

    // Rethrows a checked exception from a method that does not declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure, the cast to T does nothing at run time and the Throwable is thrown
        // as given. The call sites bind T to RuntimeException.
        throw (T) thrown;
    }
}
