/*
 * Wraps Universal Image Loader's shared singleton to show images in an ImageView with a
 * placeholder. initImageLoader must run once, with a default configuration, before any disPlay
 * call, because each display goes through that singleton.
 */
package com.branoro.air.ui.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoaderUtils {
    private static ImageLoader imageLoader = ImageLoader.getInstance();

    public static void disPlay(String uri, ImageView imageView, int placeHolder) {
        // The short form caches on disk and passes no listener.
        disPlay(uri, imageView, placeHolder, true, null);
    }

    public static void disPlay(String uri, ImageView imageView, int placeHolder, boolean cacheOnDisk, ImageLoadingListener listener) {
        // The options are rebuilt on every call. The placeholder shows both while loading and for
        // an empty uri. Images are downsampled by an integer factor and decoded as RGB_565, which
        // uses two bytes per pixel instead of four.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeHolder)
                .showImageForEmptyUri(placeHolder)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .cacheOnDisk(cacheOnDisk)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        if (listener == null) {
            getImageLoader().displayImage(uri, imageView, options);
        } else {
            getImageLoader().displayImage(uri, imageView, options, listener);
        }
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration configuration = (new ImageLoaderConfiguration.Builder(context)).build();
        imageLoader.init(configuration);
    }
}
