/*
 * Caches the discover feed in two tables: one DiscoverRefreshBean row per group and one
 * DiscoverRefreshBean.photos row per picture, linked by the picture's tid matching the group id.
 * saveDiscovery writes a new batch, then trims the group table to ten rows, reusing queryPage to
 * find the oldest entries. queryPage reads groups page by page, attaches their pictures and sorts
 * them by time, newest first. unlockPhotos turns one group's paid pictures free in place. The
 * inherited dao serves DiscoverCacheKeys, which the constructor loads once into cacheList.
 */
package com.welranex.app.db;

import android.content.Context;

import com.fentefen.DiscoveryData;
import com.welranex.app.bean.DiscoverRefreshBean;
import com.welranex.app.bean.db.DiscoverCacheKeys;
import com.welranex.app.util.Logger;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 处理发现页面缓存存储和读取
 */
public class DiscoverCacheDao extends BaseDao<DiscoverCacheKeys> {

    /**
     * Separate DAOs for groups and their pictures; the inherited dao handles DiscoverCacheKeys.
     */
    BaseDao<DiscoverRefreshBean> refreshDao;
    BaseDao<DiscoverRefreshBean.photos> photosDao;
    /**
     * Index of the last cached key found at construction; stays -1 when queryAll fails or finds no
     * rows.
     */
    int lastIndex = -1;

    List<DiscoverCacheKeys> cacheList;

    public DiscoverCacheDao(Context context) {
        super(context, DiscoverCacheKeys.class);
        refreshDao = new BaseDao<DiscoverRefreshBean>(context, DiscoverRefreshBean.class);
        photosDao = new BaseDao<DiscoverRefreshBean.photos>(context, DiscoverRefreshBean.photos.class);
        // Read once in the constructor; nothing in this class reloads it.
        cacheList = queryAll();
        if (cacheList != null) {
            lastIndex = cacheList.size() - 1;
        }
    }

    public void saveDiscovery(DiscoveryData data) {
        for (int i = 0, size = data.groups.size(); i < size; i++) {
            DiscoveryData.Group group = data.groups.get(i);
            // Every group becomes a new row whose ids are stored as strings and which carries the
            // batch's refreshTime.
            DiscoverRefreshBean bean = new DiscoverRefreshBean();
            bean.setRefreshTime(data.refreshTime);
            bean.setId(group.id + "");
            bean.setUid(group.uid + "");
            bean.setCityName(group.cityName);
            bean.setName(group.name);
            bean.setImg(group.img);
            bean.setDesc(group.desc);
            bean.setLikeNum(group.likeNum);
            bean.setCommentNum(group.commentNum);
            bean.setTime(group.time);
            bean.setIncome(group.income);
            refreshDao.insert(bean);

            // A group with null or empty photos gets no picture rows.
            int phSize = group.photos != null ? group.photos.size() : 0;
            if (phSize > 0) {
                for (int j = 0; j < phSize; j++) {
                    DiscoveryData.Ph ph = group.photos.get(j);
                    DiscoverRefreshBean.photos photo = new DiscoverRefreshBean.photos();
                    photo.setBurl(ph.burl);
                    photo.setFee(ph.fee);
                    photo.setId(ph.id + "");
                    photo.setUrl(ph.url);
                    // tid ties the picture to its group; queryPage and the trimming below find
                    // pictures by tid equal to the group's id string.
                    photo.setTid(group.id);
                    photo.setSurl(ph.surl);
                    photo.setSburl(ph.sburl);
                    photosDao.insert(photo);
                }
            }
        }
        try {
            // total is counted after the inserts, so it includes the new batch; with 10 rows or
            // fewer the loop below does not run.
            long total = refreshDao.getDao().countOf();
            // Page 0 with size Integer.MAX_VALUE gives offset 0 and no practical limit, so every
            // group is fetched, already sorted by time descending.
            List<DiscoverRefreshBean> beans = queryPage(0, Integer.MAX_VALUE);
            //缓存最多保留10条，超出部分从列表末尾（时间最早）开始删除

            for (int i = 0; i < total - 10; i++) {
                // With total 13 this deletes the last three beans, leaving 10, with their photo rows.
                DiscoverRefreshBean oldBean = beans.get(beans.size() - i - 1);
                refreshDao.getDao().delete(oldBean);
                // The removed group's picture rows are deleted too, found by tid.
                photosDao.getDao().delete(photosDao.getDao().queryBuilder().where().eq("tid", oldBean.getId()).query());
            }

            Logger.debug("addListData total count:" + total + ",after count:" + refreshDao.getDao().countOf());
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * 将某组收费图片改为免费，并替换图片地址
     *
     * @param tid
     */
    public void unlockPhotos(String tid) {
        try {
            List<DiscoverRefreshBean.photos> list = photosDao.getDao().queryBuilder().where().eq("tid", tid).query();
            for (int i = 0; i < list.size(); i++) {
                DiscoverRefreshBean.photos photo = list.get(i);
                // Only pictures with fee 1 change: fee becomes 0, url and burl are replaced by
                // surl and sburl, and each row is written back on its own.
                if (photo.fee == 1) {
                    photo.fee = 0;
                    photo.url = photo.surl;
                    photo.burl = photo.sburl;
                    photosDao.getDao().update(photo);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将list中的数据按时间重新排序,由大到小
     */
    public void sortByTime(List<DiscoverRefreshBean> list) {
        Collections.sort(list, new Comparator<DiscoverRefreshBean>() {

            @Override
            public int compare(DiscoverRefreshBean lhs, DiscoverRefreshBean rhs) {

                // Returns -1 when lhs has the larger time, giving descending order; e.g. times 5,
                // 9, 7 become 9, 7, 5, and equal times keep their relative order because
                // Collections.sort is stable.
                return lhs.time > rhs.time ? -1 : (lhs.time < rhs.time) ? 1 : 0;
            }
        });
    }

    /**
     * 分页 获取发现数据
     */
    public List<DiscoverRefreshBean> queryPage(long index, long count) {
        List<DiscoverRefreshBean> list = null;
        try {
            //查询方式，按照缓存数据顺序获取，刷新时间由近及远
            list = refreshDao.getDao().queryBuilder().orderBy("refreshTime", false).limit(count).offset(count * index).query();
            for (int i = 0; i < list.size(); i++) {
                DiscoverRefreshBean bean = list.get(i);
                // Each bean's pictures are loaded with one extra query per bean.
                bean.setPhotos(photosDao.getDao().queryBuilder().where().eq("tid", bean.getId()).query());
            }
            // The page is reordered by time after being paged by refreshTime, so the returned
            // order follows time even within a single refresh.
            sortByTime(list);
        } catch (SQLException e) {
            e.printStackTrace();
            // Any failure, including one while loading pictures, yields null rather than a partial
            // page.
            list = null;
        }

        return list;
    }
}
