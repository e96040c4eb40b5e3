package com.alsadex.exceptions;

/**
 * The exceptions the server's errors stand for: an HTTP status with the error body's devMsge.
 */
public final class ApiErrors {

    private ApiErrors() {
    }

    /**
     * Returns null when the pair stands for none of them (the caller keeps its own error), e.g. a
     * 500 or a null devMsg.
     */
    public static Throwable fromStatus(int status, String devMsg) {
        switch (status) {
            case 401:
                if ("expired_token".equals(devMsg)) {
                    return new ExpiredTokenException(devMsg);
                } else if ("invalid_token".equals(devMsg)) {
                    return new UnauthorizedException(devMsg);
                } else if ("missing_token".equals(devMsg)) {
                    return new MissingTokenException(devMsg);
                } else if ("wrong_credentials".equals(devMsg)) {
                    return new WrongCredentialsException(devMsg);
                }
                break;
            case 400:
                if ("wrong_credentials".equals(devMsg)) {
                    return new WrongCredentialsException(devMsg);
                }
                break;
            case 403:
                if ("email_not_confirmed".equals(devMsg)) {
                    return new EmailNotConfirmedException(devMsg);
                }
                break;
            case 404:
                if ("unknown_event".equals(devMsg) || "wrong_code".equals(devMsg)) {
                    return new ServerSyncException(devMsg);
                }
                break;
        }
        return null;
    }
}
