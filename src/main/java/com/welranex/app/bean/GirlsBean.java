/*
 * Holds the recommended users. The list and each Girl's id, name and photo address are text with
 * getters only, so only deserialization through the private fields fills them.
 */
package com.welranex.app.bean;

import java.util.List;

/**
 * Recommended users from /m/recommenduser (shape of com.fentefen.RecommendUserListData).
 */
public class GirlsBean {
    private List<Girl> list;

    public List<Girl> getList() {
        return list;
    }

    public static class Girl {
        private String userId;
        private String user_name;
        private String photo_url;

        public String getUserId() {
            return userId;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getPhoto_url() {
            return photo_url;
        }
    }
}
