package com.alsatec.galleryvault.util;

import android.content.Context;

import b.a.a.l;
import b.a.a.m;

import com.bumptech.glide.integration.okhttp3.OkHttpGlideModule;

import java.io.File;

public class GlideConfiguration extends OkHttpGlideModule {
    private String cacheDirectory;

    @Override
    public void a(Context context, m builder) {
        super.a(context, builder);
        builder.a(b.a.a.t.a_2.PREFER_ARGB_8888);
        // getExternalCacheDir returns null when external storage is unavailable. In that case no
        // cache setting is applied here.
        File cacheDir = context.getExternalCacheDir();
        if (null != cacheDir) {
            this.cacheDirectory = cacheDir.getPath();
            // 250 × 1024 × 1024 = 262144000.
            int cacheSizeBytes = 262144000; // 250 MB
            builder.a(new b.a.a.t.i.n.d_2(cacheDirectory, cacheSizeBytes));
        }
    }

    @Override
    public void a(Context context, l glide) {
        super.a(context, glide);

    }
}
