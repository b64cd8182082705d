/*
 * Holds users found by a search: id, avatar address, name and fan count, all as text. name is the
 * only value with a setter.
 */
package com.welranex.app.bean;

import java.util.List;

/**
 * Users found by /m/searchuser (shape of com.fentefen.SearchUserData).
 */
public class SearchUserBean {
    private List<list> list;

    public List<list> getList() {
        return list;
    }

    public static class list {
        private String uid;
        private String img;
        private String name;
        /**
         * Text, not a number, so it must be parsed before any arithmetic.
         */
        private String fans;

        public String getUid() {
            return uid;
        }

        public String getImg() {
            return img;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFans() {
            return fans;
        }
    }
}
