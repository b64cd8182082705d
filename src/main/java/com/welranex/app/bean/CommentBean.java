package com.welranex.app.bean;

/**
 * Result of /m/addcomment (com.fentefen.AddCommentData); the client reads none of it.
 */
public class CommentBean {
}
