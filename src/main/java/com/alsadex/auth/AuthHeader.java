/*
 * Builds a Basic authorization value from an API key and a private key, joined by a colon and
 * encoded by ApiKeyProvider.
 */
package com.alsadex.auth;

import com.alsadex.utils.ApiKeyProvider;

public class AuthHeader {

    static String buildAuthorization() {
        String apiKey = "YOUR_API_KEY";
        String privateKey = "YOUR_PRIVATE_KEY";
        String encodedPrivateKey = ApiKeyProvider.encode(apiKey + ":" + privateKey);
        return "Basic " + encodedPrivateKey;
    }

}
