/*
 * Serializable list of UserData entries (uid, img, name, with fans held as a String) plus a
 * separate token string.
 */
package com.fentefen;

import java.util.ArrayList;
import java.util.List;

public class SearchUserData implements SerializableEx {
    private final static long serialVersionUID = 4955465465544507270L;
    public List<UserData> list = new ArrayList<UserData>();
    public String token;

    public static class UserData implements SerializableEx
    {
        private final static long serialVersionUID = 4596712426412209458L;

        public int uid;
        public String img;
        public String name;
        /**
         * Kept as a String, unlike the integer counters in the other user records.
         */
        public String fans;
    }
}
