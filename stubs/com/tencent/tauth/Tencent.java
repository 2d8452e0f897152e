// Stand-in for QQ's open SDK class Tencent (com.tencent.tauth), which no registry serves.
package com.tencent.tauth;

/**
 * Only the consent flag the app sets once the user has agreed to the privacy terms.
 */
public class Tencent {
    private static boolean sPermissionGranted;

    public static void setIsPermissionGranted(boolean granted) {
        sPermissionGranted = granted;
    }
}
