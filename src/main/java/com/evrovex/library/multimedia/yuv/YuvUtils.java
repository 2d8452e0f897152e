/*
 * JNI bindings to the native "yuv" library, loaded when the class is first used. HWRecorder calls
 * allocMemory before conversions and freeMemory after stopping.
 */
package com.evrovex.library.multimedia.yuv;

public class YuvUtils {

  static {
    System.loadLibrary("yuv");
  }

  public static native void allocMemory(int w, int h);

  public static native void freeMemory();

  public static native void ABGRToI420Bylibyuv(Object argb, byte[] yuv);

  public static native void ABGRToYV12Bylibyuv(Object argb, byte[] yuv);

  public static native void ARGBToNV12Bylibyuv(Object argb, byte[] yuv);

  public static native void ARGBToNV21Bylibyuv(Object argb, byte[] yuv);
}
