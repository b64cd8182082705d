/*
 * Holds hot-search entries, each an id and a display name as text. Both have getters only, and
 * nothing here sets them.
 */
package com.welranex.app.bean;

import java.util.List;

/**
 * Hot-search users from /m/hsuser (shape of com.fentefen.HotSearchUserData).
 */
public class HotSearchBean {
    private List<list> list;

    public List<list> getList() {
        return list;
    }

    public static class list {
        private String uid;
        private String name;

        public String getUid() {
            return uid;
        }

        public String getName() {
            return name;
        }
    }
}
