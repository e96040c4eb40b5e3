package com.alsadex.common.networking;

/**
 * The user's networking session: how they connected (the connection type's code: tw, fb, ln, card,
 * guest, xing, badge, badgev), sent with the networking web pages' requests.
 */
public class NetworkingSession {

    private final String connection;

    public NetworkingSession(String connection) {
        this.connection = connection;
    }

    public String getConnection() {
        return connection;
    }
}
