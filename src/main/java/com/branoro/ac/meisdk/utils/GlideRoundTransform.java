/*
 * Rounds bitmap corners for Glide with a fixed pixel radius. Its cache key, equals and hashCode
 * depend only on that radius, so Glide can reuse cached results between instances with the same
 * radius.
 */
package com.branoro.ac.meisdk.utils;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide transformation that rounds a picture's corners by a radius in pixels (the chat avatars).
 */
public class GlideRoundTransform extends BitmapTransformation {
    private static final String ID = "com.branoro.ac.meisdk.utils.GlideRoundTransform";
    private final int mRadius;

    public GlideRoundTransform(Context context, int radius) {
        mRadius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Rounds the bitmap at its current size, drawing into a bitmap taken from Glide's pool.
        return TransformationUtils.roundedCorners(pool, toTransform, mRadius);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key text is the class id followed by the radius; for example, radius 8 gives the id
        // plus "8", so transforms with equal radii share disk cache entries.
        messageDigest.update((ID + mRadius).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        // Equal whenever the radii match, consistent with the cache key and hashCode.
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).mRadius == mRadius;
    }

    @Override
    public int hashCode() {
        return (ID + mRadius).hashCode();
    }
}
