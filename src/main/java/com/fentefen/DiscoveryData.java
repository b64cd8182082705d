/*
 * Serializable snapshot of a long refreshTime and a list of Group entries. Each Group carries img,
 * name and uid, a time, desc and cityName text, comment and like counts, income, a model flag, an
 * id and its own list of Ph records. Each Ph holds four URL strings (sburl, burl, url, surl), an
 * integer fee and an id.
 */
package com.fentefen;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryData implements SerializableEx
{
    private final static long serialVersionUID = -7656937457316955079L;

    public long refreshTime;
    public List<Group> groups = new ArrayList<Group>();

    public static class Group implements SerializableEx
    {
        private final static long serialVersionUID = -4062096516134671167L;

        public String img;
        public String name;
        public int uid;
        public long time;
        public String desc;
        public String cityName;
        public List<Ph> photos = new ArrayList<Ph>();
        public int commentNum;
        public int likeNum;
        public int income;
        public boolean model;
        public int id;
    }

    /**
     * PhotoGroupsData also uses Ph as its photo element type, so changing these fields or this
     * serialVersionUID affects both classes.
     */
    public static class Ph implements SerializableEx
    {
        private final static long serialVersionUID = -7181379372341020512L;

        public String sburl;
        public String burl;
        public String url;
        public String surl;
        public int fee;
        public int id;
    }
}
