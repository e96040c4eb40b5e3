package com.alsadex.common.events.social;

import com.alsadex.models.Comment;

import java.util.List;

/** The likes, check-ins and comments of an entity as the server has them now (also stored). */
public class SocialUpdateEvent {

    public final long eventId;
    public final String moduleId;
    public final String entityId;
    public final int likeCount;
    public final int checkInCount;
    public final List<Comment> comments;

    public SocialUpdateEvent(long eventId, String moduleId, String entityId, int likeCount, int checkInCount, List<Comment> comments) {
        this.eventId = eventId;
        this.moduleId = moduleId;
        this.entityId = entityId;
        this.likeCount = likeCount;
        this.checkInCount = checkInCount;
        this.comments = comments;
    }
}
