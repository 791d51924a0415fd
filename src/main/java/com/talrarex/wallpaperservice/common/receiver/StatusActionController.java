/*
 * Listens for wallpaper and theme broadcasts and forwards each one to the StatusView that built
 * it. The receiver is registered in the constructor and stays live until destroyBroadCast() is
 * called. Any payload is not taken from the intent; it is read from Settings.System when the
 * broadcast arrives. The receiver also writes the chosen theme type back into settings.
 */
package com.talrarex.wallpaperservice.common.receiver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.talrarex.wallpaperservice.common.constant.Constants;
import com.talrarex.wallpaperservice.view.StatusView;

public class StatusActionController {

    private static final String TAG = "WallpaperReceiver";

    private Context mContext;

    private StatusView mStatusView;

    public StatusActionController(Context context) {

        this.mContext = context;
        // The context must also implement StatusView, or this cast throws ClassCastException.
        mStatusView = (StatusView) context;

        registerBroadcast();

    }

    //注册广播
    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.WALLPAPER_CONFIG_CHANGED);
        intentFilter.addAction(Constants.WALLPAPER_SHOW_LOADING);
        intentFilter.addAction(Constants.WALLPAPER_START_AUTO_PLAY);
        intentFilter.addAction(Constants.WALLPAPER_AUTO_PLAY_CHANGED);
        intentFilter.addAction(Constants.ACTION_SUBJECT_SWITCH);
        // Only senders that may write the system settings that these broadcasts act on.
        mContext.registerReceiver(receiver, intentFilter, Manifest.permission.WRITE_SETTINGS, null);

    }

    /**
     * Field initializers run before the constructor body, so this is non-null by the time
     * registerBroadcast() uses it.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with a null intent or an empty action are dropped before the switch.
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            switch (action) {
                case Constants.WALLPAPER_CONFIG_CHANGED:
                    String data = Settings.System.getString(context.getContentResolver(),
                            Constants.WALL_PAPAER_UPDATE_DATA);
                    int subject = intent.getIntExtra("subject", Constants.SUBJECT_TYPE_TRANSPARENT_GLASS);

                    // The theme type is stored on every config broadcast, even when no data
                    // follows.
                    Settings.System.putInt(mContext.getContentResolver(), Constants.SUBJECT_TYPE, subject);
                    Log.d(TAG, "onReceive: WALLPAPER_CONFIG_CHANGED");
                    // Null or empty data ends any loading state instead of pushing an update.
                    if (data != null && !data.isEmpty()) {
                        mStatusView.updateData(data);
                    } else {
                        mStatusView.dismissLoading();
                    }
                    break;
                case Constants.WALLPAPER_SHOW_LOADING:
                    Log.d(TAG, "onReceive: WALLPAPER_SHOW_LOADING");
                    mStatusView.showLoading();
                    break;
                case Constants.WALLPAPER_START_AUTO_PLAY:
                    Log.d(TAG, "onReceive: WALLPAPER_START_AUTO_PLAY");
                    // Starting auto play is handled as a full refresh.
                    mStatusView.refresh();
                    break;
                case Constants.WALLPAPER_AUTO_PLAY_CHANGED:
                    mStatusView.autoPlayChanged();
                    break;
                //主题切换时显示第一张壁纸
                case Constants.ACTION_SUBJECT_SWITCH:
                    mStatusView.showFirstPaper();
                    break;
                default:
                    break;
            }
        }
    };

    public void destroyBroadCast() {
        // Must be called exactly once per instance, since Android throws IllegalArgumentException
        // when unregistering a receiver that is not registered.
        mContext.unregisterReceiver(receiver);
    }

}
