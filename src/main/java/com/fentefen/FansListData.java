/*
 * Serializable list of users, each with a uid, img, name and sign, plus an integer type.
 */
package com.fentefen;

import java.util.ArrayList;
import java.util.List;

public class FansListData implements SerializableEx {
    private final static long serialVersionUID = 4955465465544507270L;
    public List<UserData> list = new ArrayList<UserData>();

    /**
     * Must be serializable itself, because serializing the outer ArrayList writes each element.
     */
    public static class UserData implements SerializableEx
    {
        private final static long serialVersionUID = 4596712426412209458L;

        public int uid;
        public String img;
        public String name;
        public String sign;
        public int type;
    }
}
