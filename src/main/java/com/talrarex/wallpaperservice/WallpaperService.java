/*
 * Runs as a started, unbound service that owns a StatusActionController and a WallpaperPresenter.
 * The controller turns incoming broadcasts into StatusView calls on this service, and each of
 * those is forwarded to the presenter. The controller registers its receiver as soon as it is
 * built, so onDestroy must tear it down.
 */
package com.talrarex.wallpaperservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.talrarex.wallpaperservice.common.receiver.StatusActionController;
import com.talrarex.wallpaperservice.presenter.WallpaperPresenter;
import com.talrarex.wallpaperservice.view.StatusView;

public class WallpaperService extends Service implements StatusView {

    private static final String TAG = "WallpaperService";

    private StatusActionController mStatusActionController;

    private WallpaperPresenter mWallpaperPresenter;

    @Override
    public void onCreate() {
        // Built before the presenter; its constructor casts this service to StatusView and
        // registers the receiver at once.
        mStatusActionController = new StatusActionController(this);
        mWallpaperPresenter = new WallpaperPresenter(this);
        // The first load runs once per service creation, not once per start command.
        refresh();
    }

    @Override
    public void refresh() {
        mWallpaperPresenter.refresh();
    }


    @Override
    public void updateData(String extra) {
        mWallpaperPresenter.updateData(extra);
    }

    @Override
    public void dismissLoading() {
        mWallpaperPresenter.dismissLoading();
    }

    @Override
    public void showLoading() {
        mWallpaperPresenter.showLoading();
    }

    @Override
    public void autoPlayChanged() {
        mWallpaperPresenter.refreshAutoPlayConfig();
    }

    @Override
    public void showFirstPaper() {
        mWallpaperPresenter.refreshData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered before auto play stops, so no broadcast can restart it
        // during teardown.
        mStatusActionController.destroyBroadCast();
        mWallpaperPresenter.stopAutoPlay();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only when started.
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY has the system recreate the service after it is killed; the start intent is
        // never read, so a null one on restart is accepted.
        return WallpaperService.START_STICKY;
    }

}
