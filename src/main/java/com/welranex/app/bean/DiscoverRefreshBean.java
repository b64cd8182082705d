/*
 * Row classes for cached discover groups and their photos. ORMLite maps each annotated field to a
 * column and reads and writes the fields directly. The setters fill a row before saving, and getId
 * is the only value read back here. The photos list is not stored with the group: it only carries
 * the group's photos in memory, and they are saved as rows of their own table.
 */
package com.welranex.app.bean;

import com.j256.ormlite.field.DatabaseField;

import java.util.List;

/**
 * A cached discover group (ORMLite table of DiscoverCacheDao); its photos are rows of the photos
 * table whose tid is the group id.
 */
public class DiscoverRefreshBean {
    /**
     * Primary key, kept as text, while photo rows point back with an int tid; DaoTest matches
     * group "5" to photos with tid 5.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField(columnName = "refreshTime")
    private long refreshTime;
    @DatabaseField
    private String uid;
    @DatabaseField
    private String cityName;
    @DatabaseField
    private String name;
    @DatabaseField
    private String img;
    @DatabaseField
    private String desc;
    @DatabaseField
    private int likeNum;
    @DatabaseField
    private int commentNum;
    @DatabaseField
    public long time;
    @DatabaseField
    private int income;
    private List<photos> photos;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRefreshTime(long refreshTime) {
        this.refreshTime = refreshTime;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setIncome(int income) {
        this.income = income;
    }

    public void setPhotos(List<photos> photos) {
        this.photos = photos;
    }

    public static class photos {
        /**
         * Each photo row is keyed by its own id and tied to its group only through tid.
         */
        @DatabaseField(id = true)
        private String id;
        @DatabaseField(columnName = "tid")
        private int tid;
        /**
         * DaoTest expects unlockPhotos to set fee to 0 and copy surl into url for the unlocked
         * group's photos, leaving other groups as they were.
         */
        @DatabaseField
        public int fee;
        @DatabaseField
        public String url;
        @DatabaseField
        public String burl;
        @DatabaseField
        public String surl;
        @DatabaseField
        public String sburl;

        public void setId(String id) {
            this.id = id;
        }

        public void setTid(int tid) {
            this.tid = tid;
        }

        public void setFee(int fee) {
            this.fee = fee;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setBurl(String burl) {
            this.burl = burl;
        }

        public void setSurl(String surl) {
            this.surl = surl;
        }

        public void setSburl(String sburl) {
            this.sburl = sburl;
        }
    }
}
