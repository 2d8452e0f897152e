/*
 * Builds one Fresco ImagePipelineConfig that fetches images through a caller-supplied
 * OkHttpClient, and caches it. On its first call, getImagePipelineConfig runs the steps in order.
 * newBuilder wires the network fetcher. configureCaches sets downsampling, the bitmap memory cache
 * limits and a disk cache. configureLoggingListeners adds request logging. The built config is
 * kept in a static field and returned on later calls, which ignore their arguments.
 */
package com.evrovex.library.common.utils.fresco;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.common.util.ByteConstants;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.listener.RequestLoggingListener;

import java.util.HashSet;
import java.util.Set;

import okhttp3.OkHttpClient;

public class OkHttpImagePipelineConfigFactory {

    /**
     * Subdirectory under the application's cache directory that holds the disk cache.
     */
    private static final String IMAGE_PIPELINE_CACHE_DIR = "imagepipeline_cache";

    private static final int MAX_CACHE_ENTRIES = 56; // Max cache entries
    private static final int MAX_CACHE_EVICTION_ENTRIES = 5; // Max cache eviction entries
    private static final int MAX_CACHE_EVICTION_SIZE = 5; // Max cache eviction size

    private static final int MAX_CACHE_ASHM_ENTRIES = 128; // Max cache ashmem entries

    /**
     * Set once by getImagePipelineConfig; later calls return it even with a different context or
     * client.
     */
    private static ImagePipelineConfig sImagePipelineConfig;

    /**
     * 用OkHttp来创建ImagePipelineConfig.Builder
     */
    public static ImagePipelineConfig.Builder newBuilder(Context context,
                                                         OkHttpClient okHttpClient) {
        return ImagePipelineConfig.newBuilder(context)
                .setNetworkFetcher(new OkHttpNetworkFetcher(okHttpClient));
    }

    /**
     * 在ImagePipelineConfig中配置一下缓存
     */
    private static void configureCaches(ImagePipelineConfig.Builder builder,
                                        final Context context) {
        // The memory limits are wrapped in a Supplier, so getMaxCacheSize runs only when the
        // pipeline asks for the params, not here. The disk cache sits in the app cache directory,
        // capped at 40 MB.
        builder.setDownsampleEnabled(true)
                .setBitmapMemoryCacheParamsSupplier(new Supplier<MemoryCacheParams>() {
                    @Override
                    public MemoryCacheParams get() {
                        int lolipipSdkIntLevel = 21;

                        // From API level 21 the cache holds up to 56 entries, with eviction queue
                        // limits of 5 for size and 5 for entries. Below that it holds 128 entries,
                        // and the eviction limits and entry size are left at Integer.MAX_VALUE.
                        if (Build.VERSION.SDK_INT >= lolipipSdkIntLevel) {
                            return new MemoryCacheParams(getMaxCacheSize(context),
                                    MAX_CACHE_ENTRIES, MAX_CACHE_EVICTION_SIZE,
                                    MAX_CACHE_EVICTION_ENTRIES, Integer.MAX_VALUE);
                        } else {
                            return new MemoryCacheParams(
                                    // 设置可用于图片缓存的最大内存
                                    getMaxCacheSize(context),
                                    // 设置Max entries in the cache
                                    MAX_CACHE_ASHM_ENTRIES,
                                    // 设置Max cache eviction size
                                    Integer.MAX_VALUE,
                                    // 设置Max cache eviction entries
                                    Integer.MAX_VALUE,
                                    // 设置Max cache entry Size
                                    Integer.MAX_VALUE);
                        }
                    }
                }).setMainDiskCacheConfig(
                DiskCacheConfig.newBuilder(context)
                        .setBaseDirectoryPath(
                                context.getApplicationContext().getCacheDir())
                        .setBaseDirectoryName(IMAGE_PIPELINE_CACHE_DIR)
                        .setMaxCacheSize(40 * ByteConstants.MB)
                        .build());
    }

    /**
     * 配置RequestListener，用于输出请求日志
     */
    private static void configureLoggingListeners(ImagePipelineConfig.Builder builder) {
        // The builder gets a set holding only a RequestLoggingListener, which logs each request's
        // pipeline events.
        Set<RequestListener> requestListeners = new HashSet<>();
        requestListeners.add(new RequestLoggingListener());
        builder.setRequestListeners(requestListeners);
    }

    /**
     * 这边基于OkHttp创建ImagePipelineConfig
     */
    public static ImagePipelineConfig getImagePipelineConfig(Context mContext, OkHttpClient okHttpClient) {
        if (sImagePipelineConfig == null) {
            ImagePipelineConfig.Builder builder = OkHttpImagePipelineConfigFactory.newBuilder(mContext, okHttpClient);
            OkHttpImagePipelineConfigFactory.configureCaches(builder, mContext);
            OkHttpImagePipelineConfigFactory.configureLoggingListeners(builder);
            sImagePipelineConfig = builder.build();
        }
        return sImagePipelineConfig;
    }

    /**
     * 根据应用可用内存大小设置不同的Cache大小
     */
    private static int getMaxCacheSize(Context context) {
        // getMemoryClass is the per-app heap limit in megabytes; here it is converted to bytes.
        final int maxSize = Math.min(
                ((ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() *
                        ByteConstants.MB,
                Integer.MAX_VALUE);
        // Worked values: a 24 MB memory class gets 4 MB, a 48 MB class gets 6 MB, and a 256 MB
        // class gets 64 MB, a quarter.
        if (maxSize < 32 * ByteConstants.MB) {
            return 4 * ByteConstants.MB;
        } else if (maxSize < 64 * ByteConstants.MB) {
            return 6 * ByteConstants.MB;
        } else {
            // On Gingerbread and older, the larger memory classes are capped at 8 MB.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
                return 8 * ByteConstants.MB;
            }
            return maxSize / 4;
        }
    }
}
