/*
 * Sets up process-wide services once when the app starts, before any screen runs. It configures
 * the shared image loader singleton to cache in memory and on disk, with the disk cache in the
 * folder named by Constants.BASE_IMAGE_CACHE. It then starts the JPush client with debug logging
 * turned off.
 */
package com.fenrivia.jms;

import android.app.Application;

import com.fenrivia.jms.config.Constants;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

import cn.jpush.android.api.JPushInterface;

public class JmsApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .diskCache(new UnlimitedDiskCache(new File(Constants.BASE_IMAGE_CACHE)))
                .defaultDisplayImageOptions(options)
                .build();
        // Screens use this same singleton, so it has to be initialised here before any of them
        // loads an image.
        ImageLoader.getInstance().init(config);
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
    }
}
