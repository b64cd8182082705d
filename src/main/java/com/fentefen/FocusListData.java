/*
 * Serializable list of user entries (uid, img, name, sign, type) whose fields and serialVersionUID
 * values match FansListData exactly.
 */
package com.fentefen;

import java.util.ArrayList;
import java.util.List;

public class FocusListData implements SerializableEx {
    private final static long serialVersionUID = 4955465465544507270L;
    public List<UserData> list = new ArrayList<UserData>();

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
