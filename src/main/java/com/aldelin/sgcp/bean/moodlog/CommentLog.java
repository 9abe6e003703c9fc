/*
 * Getter-only record of one comment: the author, the time as a Date, the text and the title of the
 * log it belongs to.
 */
package com.aldelin.sgcp.bean.moodlog;

import java.io.Serializable;
import java.util.Date;

/**
 * 对一篇心情日志的点评
 */
public class CommentLog implements Serializable {
    private static final long serialVersionUID = 1L;
    /** 被点评的日志的标题 */
    private String logTitle;
    private String commentUser;
    private Date commentTime;
    private String comments;

    public String getLogTitle() {
        return logTitle;
    }

    public String getCommentUser() {
        return commentUser;
    }

    public Date getCommentTime() {
        return commentTime;
    }

    public String getComments() {
        return comments;
    }
}
