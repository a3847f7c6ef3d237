/*
 * A Glide module built on the OkHttp integration. It asks for full-quality ARGB_8888 bitmaps and
 * moves the disk cache to the app's external cache directory with a 250 MB limit. When
 * getExternalCacheDir returns null, Glide keeps its default disk cache.
 */
package com.alsatec.galleryvault.util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.integration.okhttp3.OkHttpGlideModule;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;

import java.io.File;

public class GlideConfiguration extends OkHttpGlideModule {
    private String cacheDirectory;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        super.applyOptions(context, builder);
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
        File cacheDir = context.getExternalCacheDir();
        if (null != cacheDir) {
            this.cacheDirectory = cacheDir.getPath();
            // 262144000 is 250 × 1024 × 1024 bytes.
            int cacheSizeBytes = 262144000; // 250 MB
            builder.setDiskCache(new DiskLruCacheFactory(cacheDirectory, cacheSizeBytes));
        }
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        super.registerComponents(context, glide);

    }
}
