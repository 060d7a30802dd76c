/*
 * Holds one comment on a shout as public fields set by the constructor. ShoutCommentsFragment
 * fills them from server JSON, or from locally typed text with id 1, zero counts and false flags.
 */
package com.lanronia.cinta.shout;

import com.lanronia.cinta.utils.User;

public class Comment {

    public long commentId;
    public User user; // the user who writes the comment
    public String commentMessage;
    public long commentTime;
    public int likeCount;
    public int hugCount;
    public boolean isLiked;
    public boolean isHugged;

    public Comment(long commentId, User user, String commentMessage, long commentTime,
                   int likeCount, int hugCount, boolean isLiked, boolean isHugged) {
        this.commentId = commentId;
        this.user = user;
        this.commentMessage = commentMessage;
        this.commentTime = commentTime;
        this.likeCount = likeCount;
        this.hugCount = hugCount;
        this.isLiked = isLiked;
        this.isHugged = isHugged;
    }
}
