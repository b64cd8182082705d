/*
 * Serializable page of comments: a totalNum count plus a list of PC entries. Each PC carries tid,
 * pid, cid and ctype integers, a uid with uname and userPic, content and a time, and a replyUid
 * with replyUname.
 */
package com.fentefen;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhotoComments implements SerializableEx
{
    private final static long serialVersionUID = 7369922384455451733L;
    /**
     * Held apart from pcs, and nothing here keeps it equal to pcs.size().
     */
    public int totalNum = 0;
    public List<PC> pcs = new ArrayList<PC>();

    public static class PC implements SerializableEx
    {
        private final static long serialVersionUID = -1866325733142981640L;

        public int tid;
        public int pid;
        public int cid;
        public int ctype;
        public int uid;
        public String uname;
        public String userPic;
        public String content;
        public Date time;
        public int replyUid;
        public String replyUname;
    }
}
