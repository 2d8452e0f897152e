/*
 * Shared paths, image URL suffixes and two mutable static switches that the rest of the app reads.
 */
package com.evrovex.pps.utils;

import android.os.Environment;

import com.evrovex.library.common.Global;

public class Constants {

    /**
     * Read once when the class loads, so both storage paths keep this external-storage root.
     */
    private static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * 下载目录（字体、花边、模板图片），以"/"结尾，直接拼文件名使用
     */
    public static final String PPS_SD_DOWNLOAD = SDCARD_ROOT + "/pps/download/";

    /**
     * 拼图、抠图等生成图片的保存目录，以"/"结尾；目录中放有.nomedia，保存到相册时再移到相册目录
     */
    public static final String PPS_PIC_SAVEPATH = SDCARD_ROOT + "/pps/pic/";

    /**
     * 图片的Referer头，也是图片地址的前缀，与Global.LEKU_REFERER取值相同
     */
    public static String LEKU_REFERER = Global.LEKU_REFERER;

    /**
     * 七牛图片处理参数，拼在图片地址后面
     */
    public static final String IMAGE_SUFFIX_DEFAULT = "?imageView2/2/w/400";
    /**
     * Mode 2 caps the width and keeps the aspect ratio; the head-image suffix below uses mode 1, a
     * centred 100 by 100 crop.
     */
    public static final String IMAGE_SUFFIX_BIG = "?imageView2/2/w/1080";
    public static final String HEADIMAGE_SUFFIX_SMALL = "?imageView2/1/w/100/h/100";

    /**
     * 是否处于花边模式：为true时贴纸、文字等控件不处理编辑手势，交给画花边
     */
    public static boolean LACE_MODE = false;

    /**
     * 生成图片的宽度，运营版为1080
     */
    public static int IMAGE_WIDTH = 600;
}
