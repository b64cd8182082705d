/*
 * Holds one page of comments for a photo group. Each pcs entry is identified by tid and cid, which
 * have no setters. The display fields (ctype, uid, uname, userPic, content, replyUname) can be
 * overwritten after loading.
 */
package com.welranex.app.bean;

import java.util.List;

/**
 * Comments of a photo group from /m/photocomment (shape of com.fentefen.PhotoComments, ids as text).
 */
public class PhotoCommentBean {
    /**
     * Read as sent. Nothing here compares it with pcs.size(), so treat it as its own count.
     */
    private int totalNum;
    private List<pcs> pcs;

    public int getTotalNum() {
        return totalNum;
    }

    public List<pcs> getPcs() {
        return pcs;
    }

    /**
     * A comment entry with all ids as text. replyUname is stored apart from uname and has its own
     * setter.
     */
    public static class pcs {
        private String tid;
        private String cid;
        private int ctype;
        private String uid;
        private String uname;
        private String userPic;
        private String content;
        private String replyUname;

        public String getTid() {
            return tid;
        }

        public String getCid() {
            return cid;
        }

        public int getCtype() {
            return ctype;
        }

        public void setCtype(int ctype) {
            this.ctype = ctype;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getUname() {
            return uname;
        }

        public void setUname(String uname) {
            this.uname = uname;
        }

        public String getUserPic() {
            return userPic;
        }

        public void setUserPic(String userPic) {
            this.userPic = userPic;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getReplyUname() {
            return replyUname;
        }

        public void setReplyUname(String replyUname) {
            this.replyUname = replyUname;
        }
    }
}
