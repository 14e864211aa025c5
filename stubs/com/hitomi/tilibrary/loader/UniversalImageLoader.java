package com.hitomi.tilibrary.loader;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Stand-in for the transferee viewer's Universal Image Loader binding (not served by any
 * registry here).
 */
public class UniversalImageLoader {
    private UniversalImageLoader() {
    }

    public static UniversalImageLoader with(Context context) {
        return new UniversalImageLoader();
    }

    /** Empties Universal Image Loader's memory and disk caches. */
    public void clearCache() {
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }
}
