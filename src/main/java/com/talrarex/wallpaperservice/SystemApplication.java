/*
 * Keeps the application context in a static field at process start, for code that has no Context
 * of its own, then logs build details.
 */
package com.talrarex.wallpaperservice;

import android.app.Application;
import android.content.Context;

import com.talrarex.wallpaperservice.common.utils.GitUtils;

public class SystemApplication extends Application {

    public static Context applicationContext;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
        GitUtils.showApkInfo(this);
    }
}
