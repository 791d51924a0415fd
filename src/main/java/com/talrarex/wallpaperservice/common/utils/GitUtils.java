/*
 * Writes the app's label from its resources to the log, between separator lines, with a fixed
 * version string. It looks up the running package's own PackageInfo and reads its label resource
 * id. A failed lookup is only printed as a stack trace.
 */
package com.talrarex.wallpaperservice.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class GitUtils {
    private static final String LOG = "ApkVersion";

    /**
     * 打印APK相关信息
     */
    public static void showApkInfo(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // Flags 0 requests no extra data, since only applicationInfo.labelRes is read.
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            Log.i(LOG, "=====================" +
                    context.getResources().getString(packageInfo.applicationInfo.labelRes) +
                    " APK version======================");
            // The version text is a literal, not read from PackageInfo.
            Log.i(LOG, "2.0.9.7.f01ce1d.191008.R");
            Log.i(LOG, "======================================================================");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

}
