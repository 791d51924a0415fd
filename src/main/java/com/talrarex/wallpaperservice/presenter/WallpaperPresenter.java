/*
 * Holds the current wallpaper list loaded through DataModel and applies one item at a time as the
 * system wallpaper. When the system auto-play setting is on, it rotates through the list every 20
 * seconds. Rotation pairs two steps: updatePosition advances the index and decodes the next item's
 * bitmap on a background thread. Each timer tick, posted to a Handler, applies the already
 * prepared bitmap, broadcasts ACTION_WALLPAPER_CHANGED, then prepares the following item. refresh
 * and refreshData reload the list after updates, setFirstAsPaper applies the first item directly,
 * and rotation pauses while the top activity is unknown or a recents screen.
 */
package com.talrarex.wallpaperservice.presenter;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talrarex.wallpaperservice.R;
import com.talrarex.wallpaperservice.SystemApplication;
import com.talrarex.wallpaperservice.bean.WallpaperItemBean;
import com.talrarex.wallpaperservice.common.constant.Constants;
import com.talrarex.wallpaperservice.common.utils.ActivityUtil;
import com.talrarex.wallpaperservice.common.utils.BitmapUtils;
import com.talrarex.wallpaperservice.common.utils.PicResUtils;
import com.talrarex.wallpaperservice.common.utils.RxSchedulersHelper;
import com.talrarex.wallpaperservice.common.widget.LoadingDialog;
import com.talrarex.wallpaperservice.model.DataModel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WallpaperPresenter {
    private static final String TAG = "WallpaperPresenter";
    private static final int CHANGE_WALLPAPER = 1;
    /**
     * Index of the item whose bitmap is being prepared; it starts at -1 so the first
     * updatePosition lands on 0.
     */
    private int mPos = -1;
    private Context mContext;
    /**
     * Replaced as a whole on each reload, never edited in place; the index-based calls below need
     * it non-empty.
     */
    private List<WallpaperItemBean> wallpaperBeans = new ArrayList<>();
    private DataModel mDataModel = new DataModel(this);
    private WallpaperManager mWpm;
    private WallpaperItemBean currentItem;
    /**
     * One subscription each for the timer, bitmap preparation and list reload; each new
     * subscription overwrites its field.
     */
    private Disposable mSubscribe, mPrepareBitmapsubscribe, getDataSubscribe;

    private LoadingDialog loadingDialog;

    public WallpaperPresenter(Context context) {
        mContext = context;
        mWpm = (WallpaperManager) mContext.getSystemService(Context.WALLPAPER_SERVICE);

        // This call must stay after mContext is assigned, because DataModel reads the presenter's
        // context to reach shared preferences. No scheduler is applied, so the list is set before
        // the constructor returns.
        mDataModel.getWallpaperDatas()
                .subscribe(new Consumer<List<WallpaperItemBean>>() {
                    @Override
                    public void accept(List<WallpaperItemBean> wallpaperItemBeans) throws Exception {
                        wallpaperBeans = wallpaperItemBeans;
                    }
                });
    }

    private void notifyWallPaperChanged() {
        mContext.sendBroadcast(new Intent(Constants.ACTION_WALLPAPER_CHANGED));
    }

    /**
     * 刷新action，同时关闭自动播放
     */
    public void refresh() {
        //停止轮播定时
        stopAutoPlay();
        // Rotation restarts through refreshAutoPlayConfig, and startAutoPlay advances from the old
        // mPos, wrapping to 0 if the new list is shorter.
        getDataSubscribe = mDataModel.getWallpaperDatas()
                .compose(RxSchedulersHelper.io_main())
                .subscribe(wallpaperBeans -> {
                    this.wallpaperBeans = wallpaperBeans;
                    //设置自动播放
                    refreshAutoPlayConfig();
                    RxSchedulersHelper.rxDispose(getDataSubscribe);
                });
    }

    public void refreshData() {
        //如果是自动播放则不做处理（自动播放过程中会设置）
        if (!mDataModel.getAutoPlayStatus()) {
            getDataSubscribe = mDataModel.getWallpaperDatas()
                    .compose(RxSchedulersHelper.io_main())
                    .subscribe(wallpaperBeans -> {
                        this.wallpaperBeans = wallpaperBeans;
                        RxSchedulersHelper.rxDispose(getDataSubscribe);
                        // Example: mPos is set to 0 and updatePosition moves it to 1, preparing
                        // the second item for the next tick, while setFirstAsPaper applies item 0
                        // now. With a single item, updatePosition wraps back to 0.
                        mPos = 0;
                        updatePosition();
                        setFirstAsPaper();
                    });
        }

    }

    /**
     * 让壁纸每隔20s 轮播下一张
     */
    private void startAutoPlay(){
        // Prepares the first tick's bitmap right away, so it is decoded before it is due 20
        // seconds later.
        updatePosition();
        // interval ticks on a background scheduler, so the change is posted to mHandler rather
        // than done here.
        mSubscribe = Observable.interval(20, TimeUnit.SECONDS)
                .subscribe(time-> {
                    //隔20s播放下一张图片时，如果用户此时正在使用RecentsActivity,暂停轮播
                    if (isCurrentStatusValid()) {
                        Log.d(TAG, "startAutoPlay: 20s after start change wallpaper");
                        mHandler.sendEmptyMessage(CHANGE_WALLPAPER);
                    }
                });
    }

    /**特殊情况判断 如用户正在RecentsActivity等，需要停止轮播功能
     * @return
     */
    private boolean isCurrentStatusValid() {
        // A null top activity is also treated as invalid, which pauses rotation.
        String topActivity = ActivityUtil.getTopActivity(mContext);
        if (topActivity == null) {
            Log.d(TAG, "startAutoPlay: The topActivity is null!");
            return false;
        }
        if (topActivity.contains("RecentsActivity")) {
            Log.d(TAG, "startAutoPlay: is in recentActivity now !");
            return false;
        }
        return true;
    }

    /**
     * Disposing the timer stops further ticks; a bitmap preparation already under way is not
     * cancelled here.
     */
    public void stopAutoPlay() {
        if (mSubscribe != null) {
            RxSchedulersHelper.rxDispose(mSubscribe);
        }
    }

    /**将上次准备好的Bitmap设置成壁纸*/
    private void changeWallpaperAsNeed() {
        try {
            // Uses the bitmap prepared by the last updatePosition; if decoding has not finished,
            // this tick sets nothing and the position still advances.
            Bitmap bitmap = currentItem.getCustomImageBitmap();
            if (bitmap == null) {
                Log.d(TAG, "changeWallpaperAsNeed: bitmap is null");
            } else {
                Log.d(TAG, "changeWallpaperAsNeed: mWpm.setBitmap isRecycled " + bitmap.isRecycled() + " " + bitmap);
                // Checked again because the posted message may run after the activity on top has
                // changed.
                if (isCurrentStatusValid()) {
                    mWpm.setBitmap(bitmap);
                    Log.d(TAG, "changeWallpaperAsNeed: mWpm.setBitmap success.");
                }
            }
        } catch (IOException e) {
            Log.d(TAG, "changeWallpaperAsNeed IOException: " + e.toString());
        }
        Log.d(TAG, "changeWallpaperAsNeed: current wallpaper size is " + wallpaperBeans.size());
        //当只有一张图的时候，关闭轮播
        if (wallpaperBeans.size() == 1) {
            stopAutoPlay();
        }
    }

    /**移动到下一个索引位置，
     * 异步线程准备好下次播放的图片数据Bitmap
     *
     */
    private void updatePosition() {
        //移动到下一张，越界时回到第一张
        mPos ++;

        // Wraps to 0 past the end, and also when the list has shrunk; with 3 items, 2 becomes 3,
        // which resets to 0.
        if (mPos >= 0 && mPos < wallpaperBeans.size()) {

        } else {
            mPos = 0;
        }

        // Throws for an empty list, so the list must hold at least one item.
        currentItem = wallpaperBeans.get(mPos);
        Log.d(TAG, "updatePosition DuplicatePath :" + currentItem.getDuplicatePath());
        mPrepareBitmapsubscribe = Observable.create((ObservableEmitter<Bitmap> e) -> {

            //不是自定义图片，系统图片，Decode 资源图片
            //否则，读取并按尺寸压缩文件
            if (currentItem.getImageCode() != -1 && currentItem.getDuplicatePath() == null) {
                e.onNext(BitmapFactory.decodeResource(mContext.getResources(), PicResUtils.getImageResource(currentItem.getImageCode())));
            } else {
                e.onNext(BitmapUtils.decodeSampledBitmapFromFile(currentItem.getImageAbsolutePath(),
                        BitmapUtils.DEFAULT_WIDTH,
                        BitmapUtils.DEFAULT_HEIGHT));
            }
            e.onComplete();
        })
                .compose(RxSchedulersHelper.io_main())
                .subscribe(bitmap -> {
                    // Caches the bitmap on the item, where changeWallpaperAsNeed and
                    // setFirstAsPaper read it back.
                    currentItem.setCustomImageBitmap(bitmap);
                    RxSchedulersHelper.rxDispose(mPrepareBitmapsubscribe);
                }, Throwable::printStackTrace);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CHANGE_WALLPAPER) {
                changeWallpaperAsNeed();
                //广播通知其它模块，壁纸切换
                notifyWallPaperChanged();
                //切换后更新，为下一次做准备
                updatePosition();
            }

        }
    };

    public void updateData(String json) {
        mDataModel.setWallpaperDatas(json);
    }

    public void showLoading() {
        // Closes any earlier dialog first so only one is shown; the new one is built on the
        // application context.
        dismissLoading();
        loadingDialog = new LoadingDialog(SystemApplication.applicationContext, mContext.getString(R.string.wallpaper_on_loading_tips));
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void refreshAutoPlayConfig() {
        // Stops any running timer first, then starts one only if the setting is on.
        stopAutoPlay();
        //获取系统设置的播放状态
        if (mDataModel.getAutoPlayStatus()) {
            //开启自动播放
            Log.d(TAG, "refreshAutoPlayConfig: startAutoPlay");
            startAutoPlay();
        }
    }

    /**
     * 将列表中第一张图片设置为壁纸
     * 1.为第一张图准备bitmap
     * 2.如果bitmap 存在，直接设置那个
     */
    public void setFirstAsPaper() {
        currentItem = wallpaperBeans.get(0);
        Log.d(TAG, "setFirstAsPaper updatePosition DuplicatePath :" + currentItem.getDuplicatePath());
        // Cancels any bitmap preparation still pending, so it cannot store another item's bitmap
        // on the item just chosen.
        RxSchedulersHelper.rxDispose(mPrepareBitmapsubscribe);
        mPrepareBitmapsubscribe = Observable.create((ObservableEmitter<Bitmap> e) -> {
            Bitmap bitmap;
            // Reuses a bitmap cached by an earlier preparation; otherwise decodes as
            // updatePosition does, but reads custom files from the duplicate path.
            if ((bitmap = currentItem.getCustomImageBitmap()) != null ) {
                e.onNext(bitmap);
                e.onComplete();
            } else {
                if (currentItem.getImageCode() != -1 && currentItem.getDuplicatePath() == null) {
                    e.onNext(BitmapFactory.decodeResource(mContext.getResources(), PicResUtils.getImageResource(currentItem.getImageCode())));
                } else {
                    e.onNext(BitmapUtils.decodeSampledBitmapFromFile(currentItem.getDuplicatePath(),
                            BitmapUtils.DEFAULT_WIDTH,
                            BitmapUtils.DEFAULT_HEIGHT));
                }
                e.onComplete();
            }

        })
                .compose(RxSchedulersHelper.io_main())
                .subscribe(bitmap -> {
                    currentItem.setCustomImageBitmap(bitmap);
                    // changeWallpaperAsNeed also runs the recents and single-item checks, so the
                    // first image may be skipped or rotation stopped.
                    changeWallpaperAsNeed();
                    //广播通知其它模块，壁纸切换
                    notifyWallPaperChanged();
                    RxSchedulersHelper.rxDispose(mPrepareBitmapsubscribe);
                }, Throwable::printStackTrace);
    }

    public Context getContext() {
        return mContext;
    }
}
