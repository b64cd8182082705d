/*
 * Holds message rows in one flat class: every kind of message shares the same fields, and type
 * tells the kinds apart. A row may carry a discover group directly and a commentGroup, which wraps
 * a group together with photo, comment and thread ids and a ctype. The private fields have getters
 * only, so deserialization is the only way they get values.
 */
package com.welranex.app.bean;

import com.fentefen.DiscoveryData;

import java.util.List;

/**
 * Messages from /m/historymessage (shape of com.fentefen.MessageListData, its kinds merged in one row).
 */
public class MsgBean {
    private List<list> list;

    public List<list> getList() {
        return list;
    }

    public static class list {
        /** 1 is a system notice with a title. */
        private int type;
        private String title;
        private String fromUserName;
        private String fromUserAvatar;
        private String content;
        private long time;
        private DiscoveryData.Group group;
        private CommentGroup commentGroup;

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getFromUserName() {
            return fromUserName;
        }

        public String getFromUserAvatar() {
            return fromUserAvatar;
        }

        public String getContent() {
            return content;
        }

        public long getTime() {
            return time;
        }

        public DiscoveryData.Group getGroup() {
            return group;
        }

        public CommentGroup getCommentGroup() {
            return commentGroup;
        }
    }

    /**
     * Has its own group field, separate from the row's group. Nothing here keeps the two in step.
     */
    public static class CommentGroup {
        private DiscoveryData.Group group;
        private String photoId;
        private String commentId;
        private String threadId;
        private int ctype;

        public DiscoveryData.Group getGroup() {
            return group;
        }

        public String getPhotoId() {
            return photoId;
        }

        public String getCommentId() {
            return commentId;
        }

        public String getThreadId() {
            return threadId;
        }

        public int getCtype() {
            return ctype;
        }
    }
}
