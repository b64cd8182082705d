/*
 * Displays images through the Universal Image Loader singleton, which is configured lazily on
 * first use, and offers bitmap helpers for sampled decoding, EXIF rotation and blur. The display
 * overloads funnel into one method that turns absolute paths into file URIs and builds caching
 * options from placeholders. When a PostProcessor is given, ImageDisplayListener runs it once per
 * uri on the background thread, writes the result into both caches and swaps it into the view if
 * that view still shows the original bitmap.
 */
package com.welranex.app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.welranex.app.R;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageUtils {

    /**
     * Clears both caches of the shared loader, initializing it first if needed; the loadedUris
     * history is left as is, so post-processing does not rerun for uris already seen.
     */
    public static void clearCache() {
        getImageLoader().clearDiskCache();
        getImageLoader().clearMemoryCache();
    }

    /**
     * Only the memory cache is written; the disk cache keeps whatever it already holds for this
     * uri. The key takes the loader's "uri_WxH" form, which its memory cache compares.
     */
    public static void cacheBitmap(String uri, Bitmap bitmap) {
        getImageLoader().getMemoryCache().put(MemoryCacheUtils.generateKey(uri, new ImageSize(bitmap.getWidth(), bitmap.getHeight())), bitmap);
    }


    /**
     * Goes through the default placeholder and an ImageDisplayListener with no processor, so only
     * the first-load fade applies.
     */
    public static void display(ImageView iv, String uri) {
        display(iv, uri, (PostProcessor) null);
    }

    /**
     * 显示图片
     *
     * @param uri           图片url或path
     * @param postProcessor 后处理器，在子线程执行（如果图片被缓存过，只会执行一次）。可以用来把普通图片变为特殊图进行缓存，例如圆角图。
     */
    public static void display(ImageView iv, String uri, PostProcessor postProcessor) {
        // One drawable serves as the loading, empty-uri and failure image.
        display(iv, uri, new DisplayPlaceholders().setPlaceholder(R.drawable.fefault_picture), postProcessor);
    }

    public static void display(ImageView iv, String uri, DisplayPlaceholders placeholders, PostProcessor postProcessor) {
        display(iv, uri, placeholders, new ImageDisplayListener(postProcessor));
    }

    public static void display(ImageView iv, String uri, ImageLoadingListener listener) {
        // Null placeholders leave the view without any loading, empty or failure image.
        display(iv, uri, null, listener);
    }

    /**
     * 内存缓存大小
     */
    public static int getMemoryCacheSize() {
        ActivityManager activityManager = (ActivityManager) AppUtils.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        final int memoryClass = activityManager.getMemoryClass();
        // One eighth of the per-app heap class in bytes: a memoryClass of 64 gives 1024*1024*64/8
        // = 8388608 bytes, 8 MB.
        int size = 1024 * 1024 * memoryClass / 8;
        return size;
    }

    public static ImageLoader getImageLoader() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // isInited lets the first caller build the configuration and later calls reuse it. Builder
        // setters overwrite, so HashCodeFileNameGenerator, set last, names the disk cache files;
        // LIFO order loads the newest request first on three threads.
        if (!imageLoader.isInited()) {
            imageLoader.init(new ImageLoaderConfiguration.Builder(AppUtils.getContext())
                    .threadPoolSize(3)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new WeakMemoryCache())
                    .memoryCacheSize(getMemoryCacheSize())
                    .memoryCacheSizePercentage(13)
                    .diskCacheSize(50 * 1024 * 1024) // 50M
                    .diskCacheFileCount(100)
                    .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                    .build());
        }
        return imageLoader;
    }

    /**
     * resetViewBeforeLoading(false) keeps whatever the view showed until the new image arrives;
     * with null placeholders no images are set for the three states.
     */
    public static DisplayImageOptions.Builder createOptions(DisplayPlaceholders placeholders) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true);
        if (placeholders != null) {
            builder.showImageOnLoading(placeholders.loadingRes)
                    .showImageForEmptyUri(placeholders.emptyRes)
                    .showImageOnFail(placeholders.failRes);
        }
        return builder;
    }

    public static void display(ImageView iv, String uri, DisplayPlaceholders placeholders) {
        display(iv, uri, placeholders, (ImageLoadingListener) null);
    }

    public static void display(ImageView iv, String uri, DisplayPlaceholders placeholders, ImageLoadingListener listener) {
        try {
            if (uri != null && uri.startsWith("/")) {
                uri = "file://" + uri;
            }
            getImageLoader()
                    .displayImage(uri, iv, createOptions(placeholders).build(), listener);
        } catch (Exception e) {
            // Any exception from the loader is printed and swallowed, so callers never see it.
            e.printStackTrace();
        }
    }

    public static Bitmap loadScaledBitmap(String path, int targetWidth, int targetHeight) {
        // Rotation is read from the file's EXIF data before decoding, since the decoded bitmap
        // carries no orientation.
        int rotateAngle = getExifRotation(path);
        Log.i("Test", "1旋转度数：" + rotateAngle);
        Bitmap bitmap = decodeSampled(path, targetWidth, targetHeight);
        // decodeSampled gives null when the file already fits the target, so this falls back to a
        // full-size decode.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(path);
        }
        // The angle is nonzero here, so createBitmap returns a new bitmap and the unrotated one
        // can be recycled at once.
        if (rotateAngle != 0) {
            Bitmap newBitmap = rotateBitmap(rotateAngle, bitmap);
            bitmap.recycle();
            bitmap = newBitmap;
        }
        return bitmap;
    }

    /**
     * Reads only the dimensions first; a real decode happens only when the image exceeds the
     * target on either side, otherwise null is returned.
     */
    public static Bitmap decodeSampled(String filePath, int targetWidth, int targetHeight) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        if (options.outWidth > targetWidth || options.outHeight > targetHeight) {
            options.inJustDecodeBounds = false;
            // Integer division picks the larger shrink ratio: 4000x3000 into 1000x1000 gives
            // max(3, 4) = 4, decoding about 1000x750; 1500x800 gives max(0, 1) = 1, a full-size
            // decode. Both targets must be nonzero, as they are divisors.
            options.inSampleSize = Math.max(options.outHeight / targetHeight, options.outWidth / targetWidth);
            int width = options.outWidth;
            int height = options.outHeight;
            bitmap = BitmapFactory.decodeFile(filePath, options);
            Log.d("Test", targetWidth + "," + targetHeight + " " + width + "," + height + " -> " + options.outWidth + "," + options.outHeight);
        } else {
            Log.d("Test", "未缩放");
        }
        return bitmap;
    }

    /**
     * Rotates about the origin; createBitmap with filter true recomputes the bounds, so a 90 or
     * 270 degree turn swaps width and height.
     */
    public static Bitmap rotateBitmap(int degrees, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Logger.debug("angle2=" + degrees);
        Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return rotateBitmap;
    }

    public static int getExifRotation(String filePath) {
        int degrees = 0;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            // Only the three pure rotations map to degrees; mirrored, transposed and unknown
            // orientations, and a file whose EXIF cannot be read, all give 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_UNDEFINED:
                    Log.i("Test", "图片旋转：ORIENTATION_UNDEFINED");
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degrees;
    }

    /**
     * 使用 RenderScript 的 ScriptIntrinsicBlur 进行高斯模糊
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, boolean recycleOld) {
        Bitmap blurBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation allIn = Allocation.createFromBitmap(rs, bitmap);
        Allocation allOut = Allocation.createFromBitmap(rs, blurBitmap);
        // Output is a new ARGB_8888 bitmap of the same size; a radius of 15 lies inside
        // ScriptIntrinsicBlur's allowed range, which tops out at 25.
        float blurRadius = 15f;

        blurScript.setRadius(blurRadius);
        blurScript.setInput(allIn);
        blurScript.forEach(allOut);

        // forEach fills the output allocation, not the bitmap, so copyTo is what moves the blurred
        // pixels into blurBitmap.
        allOut.copyTo(blurBitmap);
        // The source is recycled only on request, after the blur has finished reading it.
        if (recycleOld)
            bitmap.recycle();

        // Destroying the RenderScript context releases the script and allocations made from it;
        // each call creates a fresh context.
        rs.destroy();
        return blurBitmap;

    }

    /**
     * Post-processes and fades in each uri only the first time it completes, tracked in the static
     * loadedUris list shared by every listener in the app.
     */
    public static class ImageDisplayListener extends SimpleImageLoadingListener {
        private PostProcessor callback;

        public ImageDisplayListener() {
        }

        public ImageDisplayListener(PostProcessor callback) {
            this.callback = callback;
        }

        /**
         * Holds at most 300 uris in arrival order; past that the oldest is dropped, so an evicted
         * uri counts as new again and is processed a second time.
         */
        public final static List<String> loadedUris = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(final String uri, View view, final Bitmap loadedBitmap) {
            // A load that yields no bitmap gets no fade and no processing.
            if (loadedBitmap == null)
                return;
            boolean isFirstLoad;
            final ImageView imageView = (ImageView) view;
            // contains scans the linked list linearly, up to 300 entries.
            isFirstLoad = !loadedUris.contains(uri);
            if (isFirstLoad) {
                if (callback != null) {
                    ThreadUtils.postToBackground(new Runnable() {

                        @Override
                        public void run() {
                            // Runs on the single background thread, so processors for different
                            // uris execute one after another.
                            final Bitmap processed = callback.postProcess(uri, view, loadedBitmap);
                            // Getting the loaded bitmap itself back means no change: nothing is
                            // cached or swapped.
                            if (loadedBitmap != processed) {
                                // The processed bitmap goes into memory under the uri plus its own
                                // size, and the disk copy is overwritten, so later loads fetch the
                                // processed version directly.
                                cacheBitmap(uri, processed);
                                try {
                                    getImageLoader().getDiskCache().save(uri, processed);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                ThreadUtils.postToUi(new Runnable() {

                                    @Override
                                    public void run() {
                                        // A view recycled for another uri meanwhile keeps its new image.
                                        Drawable shown = imageView.getDrawable();
                                        if (shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap() == loadedBitmap) {
                                            imageView.setImageBitmap(processed);
                                        }
                                    }
                                });

                            }
                        }
                    });
                }
                // Fade and history entry happen at once, before any processing finishes; a later
                // display of the same uri shows its cached image without fading.
                FadeInBitmapDisplayer.animate(imageView, 500);
                loadedUris.add(uri);
                if (loadedUris.size() > 300) {
                    loadedUris.remove(0);
                }
            }
        }
    }

    /**
     * Returning loadedBitmap unchanged skips caching; any other bitmap becomes the cached image
     * for that uri.
     */
    public interface PostProcessor {
        Bitmap postProcess(String uri, View view, Bitmap loadedBitmap);
    }

    /**
     * Drawable resource ids for the three loader states; setPlaceholder fills all three with one
     * id and returns this for chaining.
     */
    public static class DisplayPlaceholders {
        int loadingRes;
        int emptyRes;
        int failRes;

        public DisplayPlaceholders setPlaceholder(int res) {
            loadingRes = res;
            emptyRes = res;
            failRes = res;
            return this;
        }
    }

}
