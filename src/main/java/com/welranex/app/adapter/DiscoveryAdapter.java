/*
 * Lists photo groups as feed rows with the poster's avatar, name, city, description, relative post
 * time, like and comment counts and a nested GridView showing up to nine photos. The photo count
 * picks the column count, the view type and the square cell size, and the cell sizes are computed
 * once in the constructor from the screen width. When AppConfig reports the paid feature off,
 * addAll and insertAll drop every group that holds a photo with fee 1. In viewMode 1 the fee label
 * and a delete button appear; unlockGroupPhotos and the increment methods change matching rows in
 * place and then redraw once.
 */
package com.welranex.app.adapter;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.fentefen.DiscoveryData;
import com.welranex.app.AppConfig;
import com.welranex.app.R;
import com.welranex.app.activity.GroupDetailActivity;
import com.welranex.app.activity.PictureOwnerActivity;
import com.welranex.app.adapter2.SparseViewHolder;
import com.welranex.app.adapter2.ViewHolderAdapter;
import com.welranex.app.api.PhotoGroupApi;
import com.welranex.app.ui2.ResponseHandler;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.util.AppUtils;
import com.welranex.app.util.DateUtils;
import com.welranex.app.util.ListUtils;
import com.welranex.app.dialog.base.BaseDialog;
import com.welranex.app.dialog.base.TitledConfirmDialog;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class DiscoveryAdapter extends ViewHolderAdapter<DiscoveryData.Group> {
    /**
     * Indexed by column count: slots 1 to 3 hold the cell side in pixels, and slot 0 holds -1
     * because calculateImageSize has no case for 0.
     */
    int[] imageSizes = new int[4];
    SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm");
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * 0 hides the delete button and the fee label; 1 shows the delete button, binds its handler
     * and allows the fee label.
     */
    int viewMode;
    /**
     * Left padding doubled to cover both sides; it is subtracted from the screen width when cells
     * are sized.
     */
    int padding = AppUtils.getDimensionPixelSize(R.dimen.adapter_discover_padding_left) * 2;

    public DiscoveryAdapter() {
        // Defaults to mode 0, with no delete button.
        this(0);
    }

    public DiscoveryAdapter(int viewMode) {
        this.viewMode = viewMode;
        // Sizes are computed only here, so they stay fixed for the life of the adapter.
        for (int i = 0; i < imageSizes.length; i++) {
            imageSizes[i] = calculateImageSize(i);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.adapter_discover;
    }

    @Override
    public SparseViewHolder createViewHolder(ViewGroup parent, View view, int type) {
        SparseViewHolder vh = super.createViewHolder(parent, view, type);
        // Set once per new holder rather than on every bind, since viewMode is only assigned in
        // the constructor; INVISIBLE keeps the button's space in mode 0.
        vh.findView(R.id.tv_del).setVisibility(viewMode == 0 ? View.INVISIBLE : View.VISIBLE);
        return vh;
    }

    /**
     * Returns true at the first photo whose fee is 1; photos must be non-null here.
     */
    private boolean hasPaidPhoto(DiscoveryData.Group group) {
        for (int i = 0, size = group.photos.size(); i < size; i++) {
            DiscoveryData.Ph photo = group.photos.get(i);
            if (photo.fee == 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void addAll(Collection<? extends DiscoveryData.Group> items) {
        // The flag is read when items are added, so groups already in the list are not filtered
        // again if it changes later.
        if (AppConfig.isPaidFeatureEnabled()) {
            super.addAll(items);
        } else {
            // groups containing paid photos are left out
            super.addAll(ListUtils.filter((Collection<DiscoveryData.Group>) items, new ListUtils.Predicate<DiscoveryData.Group>() {
                @Override
                public boolean test(int index, DiscoveryData.Group item) {
                    return !hasPaidPhoto(item);
                }
            }));
        }
    }

    @Override
    public void insertAll(int position, Collection<? extends DiscoveryData.Group> items) {
        if (AppConfig.isPaidFeatureEnabled()) {
            super.insertAll(position, items);
        } else {
            // Same filter as addAll, but the cast requires the incoming collection to be a List.
            super.insertAll(position, ListUtils.filter((List<DiscoveryData.Group>) items, new ListUtils.Predicate<DiscoveryData.Group>() {
                @Override
                public boolean test(int index, DiscoveryData.Group item) {
                    return !hasPaidPhoto(item);
                }
            }));
        }
    }

    @Override
    public void bindView(ViewGroup parent, View view, final DiscoveryData.Group group, SparseViewHolder holder, final int position) {
        // The avatar opens PictureOwnerActivity for the group's uid, passed as a string.
        holder.loadImage(R.id.iv_user_icon, group.img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PictureOwnerActivity.start(v.getContext(), group.uid + "");
            }
        });
        holder.getTextView(R.id.tv_username).setText(group.name);
        holder.getTextView(R.id.tv_location).setText(group.cityName);
        holder.getTextView(R.id.tv_msg_content).setText(group.desc);
        // group.time goes straight into Date, so it is read as milliseconds since the epoch.
        holder.getTextView(R.id.tv_post_time).setText(DateUtils.formatRelative(new Date(group.time), timeFormat, dateFormat));
        TextView feeView = holder.getTextView(R.id.tv_fee_num);
        // The fee label shows only when paid features are on and the mode is 1; its text is set
        // either way.
        if (AppConfig.isPaidFeatureEnabled() && 1 == viewMode) {
            feeView.setVisibility(View.VISIBLE);
        } else {
            feeView.setVisibility(View.GONE);
        }
        feeView.setText(group.income + "美币");

        GridView gvPic = holder.getGridView(R.id.gv_picture_list);
        TextView groupPhotoNum = holder.getTextView(R.id.tv_group_pic_num);
        // The count badge appears only above nine photos, because the grid shows at most nine.
        groupPhotoNum.setVisibility(group.photos.size() > 9 ? View.VISIBLE : View.GONE);
        groupPhotoNum.setText(group.photos.size() + "张");
        // For 5 photos photoColumns returns 3, so imgWH is imageSizes[3], one third of the usable
        // width.
        int columns = photoColumns(group.photos.size());
        int imgWH = imageSizes[columns];
        gvPic.setNumColumns(columns);
        // A recycled row keeps its GridView adapter, so an existing one is given the new size and
        // photos instead of being rebuilt.
        AutoFitAdapter<DiscoveryData.Ph> adapter = (AutoFitAdapter<DiscoveryData.Ph>) gvPic.getAdapter();
        if (adapter == null) {
            adapter = new AutoFitAdapter<DiscoveryData.Ph>(imgWH, imgWH) {

                @Override
                public Object getImageKey(DiscoveryData.Ph pic) {
                    return getUrl(pic);
                }

                @Override
                public String toText(DiscoveryData.Ph pic) {
                    return getUrl(pic);
                }

                private String getUrl(DiscoveryData.Ph pic) {
                    return pic.url;
                }

                @Override
                public int getCount() {
                    // Caps the grid at nine cells even when the group has more photos.
                    int count = super.getCount();
                    return count > 9 ? 9 : count;
                }
            };
            adapter.addAll(group.photos);
            gvPic.setAdapter(adapter);
        } else {
            adapter.setItemHeight(imgWH).setItemWidth(imgWH).replaceAll(group.photos);
            // The adapter is set again after replaceAll so the grid rebinds to the new photos and
            // cell size.
            gvPic.setAdapter(adapter);
        }
        // The listener is replaced on every bind so it captures this row's group; the tapped index
        // is passed to GroupDetailActivity along with the group.
        adapter.setOnItemClickListener(new AutoFitAdapter.OnItemClickListener<DiscoveryData.Ph>() {
            @Override
            public void onItemClick(View view, int arrayIndex, DiscoveryData.Ph item) {
                GroupDetailActivity.start(view.getContext(), group, arrayIndex);
            }
        });

        // update like and kiss count
        holder.getTextView(R.id.tv_like).setText(group.likeNum + "");
        // tv_kiss shows the comment count.
        holder.getTextView(R.id.tv_kiss).setText(group.commentNum + "");

        // The delete handler is bound only in mode 1; in mode 0 the button stays invisible.
        if (1 == viewMode) {
            holder.setOnClickListener(R.id.tv_del, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TitledConfirmDialog dialog = new TitledConfirmDialog(v.getContext());
                    dialog.setTitle("确定要删除吗?");
                    dialog.setConfirmListener(new BaseDialog.ConfirmListener<TitledConfirmDialog.CheckedResult>() {
                        @Override
                        public void onConfirm(Dialog dialog, TitledConfirmDialog.CheckedResult checkedResult) {
                            // The group's row is only removed after the server delete succeeds.
                            PhotoGroupApi.deletePhotoGroup("" + group.id, new ResponseHandler() {

                                @Override
                                public void onSuccess(LoadResult result) {
                                    // The captured group is removed by equality, and the list
                                    // redraws only if the group was still present.
                                    if (getItems().remove(group)) {
                                        notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    /**
     * Cell side for a grid of index columns: usable width is screen width minus both paddings
     * minus (index - 1) spacings. With a 1080 px screen, 60 px total padding and 10 px spacing, 3
     * columns give (1080 - 60 - 20) / 3 = 333, and 1 column gives 66% of 1020, which is 673. Any
     * index other than 1 to 3 gives -1.
     */
    private int calculateImageSize(int index) {
        int space = (index - 1) * AppUtils.getDimensionPixelSize(R.dimen.adapter_discover_gridview_spacing);
        int width = AppUtils.getScreenWidth() - padding - space;
        switch (index) {
            case 1:
                return (int) (width * 0.66);
            case 2:
                return width / 2;
            case 3:
                return width / 3;
        }
        return -1;
    }

    /**
     * 1 photo gives 1 column, 2 to 4 give 2 columns (4 form a 2×2 block), and 5 or more give 3; 0
     * photos give 2.
     */
    private int photoColumns(int photoCount) {
        return photoCount == 1 ? 1
                : photoCount <= 4 ? 2
                : 3;
    }

    @Override
    public int getViewTypeCount() {
        // Five types match the five photo-count buckets in getItemViewType, so rows are only
        // recycled within the same bucket.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions fall back to the base type, as do null groups or groups whose
        // photos are null.
        if (position >= getCount() || position < 0) {
            return super.getItemViewType(position);
        }
        int type = 0;
        DiscoveryData.Group item = getItemAt(position);
        if (item == null || null == item.photos) {
            type = super.getItemViewType(position);
        } else {
            // For example, 7 photos give type 4. Zero photos or more than nine match no case and
            // keep type 0, the same as a single photo.
            switch (item.photos.size()) {
                case 1:
                    type = 0;
                    break;
                case 2:
                    type = 1;
                    break;
                case 3:
                case 4:
                    type = 2;
                    break;
                case 5:
                case 6:
                    type = 3;
                    break;
                case 7:
                case 8:
                case 9:
                    type = 4;
                    break;
            }
        }
        return type;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    /**
     * Turns the photos into their public versions in place: fee becomes 0, and url and burl take
     * the values of surl and sburl.
     */
    private void usePublicPhotos(List<DiscoveryData.Ph> photos) {
        for (int i = 0, size = photos.size(); i < size; i++) {
            DiscoveryData.Ph photo = photos.get(i);
            photo.fee = 0;
            photo.url = photo.surl;
            photo.burl = photo.sburl;
        }
    }

    /**
     * 解锁相册后, 更新相册列表项
     */
    public void unlockGroupPhotos(int uid, int groupId) {
        // Every matching row is updated, so duplicate entries of the same group all unlock before
        // the single redraw.
        for (int i = 0, size = getItems().size(); i < size; i++) {
            DiscoveryData.Group group = getItems().get(i);
            if (group.uid == uid && group.id == groupId) {
                usePublicPhotos(group.photos);
            }
        }
        notifyDataSetChanged();
    }

    public void incrementCommentCount(int uid, int groupId, int commentCount) {
        // Adds one to commentNum for every row whose uid and groupId match, then redraws once.
        for (int index = 0, size = getItems().size(); index < size; index++) {
            DiscoveryData.Group group = getItems().get(index);
            if (group.uid == uid && group.id == groupId) {
                group.commentNum++;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Adds one to the like count of every row matching uid and groupId, then redraws once.
     */
    public void incrementLikeCount(int uid, int groupId) {
        for (DiscoveryData.Group group : getItems()) {
            if (group.uid == uid && group.id == groupId) {
                group.likeNum++;
            }
        }
        notifyDataSetChanged();
    }
}
