package com.welranex.app.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welranex.app.R;
import com.welranex.app.activity.GroupDetailActivity;
import com.welranex.app.widget.adapter.PagerListAdapter;
import com.welranex.app.dialog.SavePicDialog;
import com.welranex.app.util.ImageUtils;
import com.welranex.app.util.Logger;
import com.welranex.app.util.UiUtils;
import com.welranex.app.view.MyPhotoview;
import com.welranex.app.view.TouchLayout;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;
import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of image urls for GroupDetailActivity.
 */
public class PicDetailPagerAdapter extends PagerListAdapter<String> {

    
    GroupDetailActivity activity;
    LayoutInflater inflater;
    
    // positions whose url was replaced and still have to be reloaded when bound
    private List<Integer> positionsToReload;
    
    
    public PicDetailPagerAdapter(GroupDetailActivity activity) {
        this.activity = activity;
    }
    
    /**
     * 更新pager当前数据，这个时候pager不刷新
     * @param index position of the item
     * @param url new image url
     */
    public void updateItem(int index, String url) {
        if (positionsToReload == null){
            positionsToReload = new ArrayList<Integer>();
        }
        positionsToReload.add(index);
        getItems().set(index, url);
        View view = this.getCachedView(index);
        if (view != null) {
            // Only a view the pager already holds is reloaded here; other positions reload when
            // bindView runs.
            loadImage(view, url);
        }
    }

    /**
     * Cancels only the request for the currently shown image view.
     */
    public void cancelLoading() {
        ImageView iv = activity.getCurrentImageView();
        ImageUtils.getImageLoader().cancelDisplayTask(iv);
    }
    
    @Override
    public View createView(ViewGroup container, String item, int position) {
        if (inflater == null) {
            inflater = LayoutInflater.from(container.getContext());
        }
        View view = inflater.inflate(R.layout.adapter_pic_detail_pager, null, false);
        loadImage(view, item);
        return view;
    }

    private void loadImage(View view, String item) {
        final MyPhotoview photoview = (MyPhotoview) view.findViewById(R.id.iv);
        TouchLayout touchLayout = (TouchLayout) view.findViewById(R.id.touchlayout);
        // Display type NONE is set before loading so setFitBitmap decides the initial scaling.
        photoview.setDisplayType(ImageViewTouchBase.DisplayType.NONE);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pb_image_loading);
        ImageUtils.display(photoview, item, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View imageView) {
                progressBar.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onLoadingFailed(String imageUri, View imageView, FailReason failReason) {
                Logger.debug("+++failreason:"+failReason.getCause());
                progressBar.setVisibility(View.GONE);
                UiUtils.showShortToast("大图加载失败");
            }
            
            @Override
            public void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
                UiUtils.setFitBitmap((MyPhotoview) imageView, loadedImage);
            }
            
            @Override
            public void onLoadingCancelled(String imageUri, View imageView) {
                progressBar.setVisibility(View.GONE);
            }
        });
        photoview.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
            @Override
            public void onSingleTapConfirmed() {
                activity.toggleBottomBar();
            }
        });
        photoview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long press assumes the image view holds a FastBitmapDrawable. The save
                // dialog opens only once a bitmap is shown.
                FastBitmapDrawable d = (FastBitmapDrawable)photoview.getDrawable();
                if (d != null) {
                    Bitmap bm = d.getBitmap();
                    if (bm != null) {
                        SavePicDialog dialog =  new SavePicDialog(v.getContext(), bm);
                        dialog.show();
                    }
                }
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
    }

    @Override
    public void bindView(ViewGroup container, View layoutView, String item, final int realIndex, int position) {
        final MyPhotoview photoview = (MyPhotoview) layoutView.findViewById(R.id.iv);
        final ProgressBar progressBar = (ProgressBar) layoutView.findViewById(R.id.pb_image_loading);
        // Only positions flagged by updateItem are reloaded; others keep the image loaded in
        // createView.
        if (positionsToReload == null || !positionsToReload.contains(realIndex)) {
            return;
        }
        ImageUtils.display(photoview, item, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View imageView) {
                progressBar.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onLoadingFailed(String imageUri, View imageView, FailReason failReason) {
                progressBar.setVisibility(View.GONE);
                UiUtils.showShortToast("大图加载失败");
            }
            
            @Override
            public void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
                UiUtils.setFitBitmap((MyPhotoview) imageView, loadedImage);
                // The Integer cast selects remove(Object); remove(int) would drop by list position
                // instead. The flag is cleared only on success, so a failed or cancelled load
                // retries on the next bind.
                positionsToReload.remove((Integer)realIndex);
            }
            
            @Override
            public void onLoadingCancelled(String imageUri, View imageView) {
                progressBar.setVisibility(View.GONE);
            }
        });

    }
}
