package com.alsadex.entities;

import java.io.Serializable;

/**
 * A vote the user is asked to confirm (the "key_vote" extra of a "key_action_vote" intent).
 */
public class Vote implements Serializable {

    private final String id;
    private final String title;

    public Vote(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
