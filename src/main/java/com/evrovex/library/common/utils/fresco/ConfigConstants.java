package com.evrovex.library.common.utils.fresco;

import com.facebook.common.util.ByteConstants;

public class ConfigConstants {
    private static final int MAX_HEAP_SIZE = (int) Runtime.getRuntime().maxMemory();
    /**
     * One quarter of the maximum heap, for example 64 MB for a 256 MB heap.
     */
    public static final int MAX_MEMORY_CACHE_SIZE = MAX_HEAP_SIZE / 4;
    /**
     * Forty mebibytes, matching the disk cache size set in the pipeline config.
     */
    public static final int MAX_DISK_CACHE_SIZE = 40 * ByteConstants.MB;

    public static final int MAX_CACHE_ENTRIES = 56;     // Max cache entries
    public static final int MAX_CACHE_EVICTION_ENTRIES = 5; // Max cache eviction entries
    public static final int MAX_CACHE_EVICTION_SIZE = 5;    // Max cache eviction size

    public static final int MAX_CACHE_ASHM_ENTRIES = 128;    // Max cache ashmem entries
}
