/*
 * Stores the wallpaper list as JSON in shared preferences under the "paper" key and reads it back
 * for WallpaperPresenter, which it holds and calls back. getWallpaperDatas falls back to ten
 * preset items when nothing usable is stored. setWallpaperDatas loads that stored list and merges
 * an incoming JSON list into it. It then deletes and saves custom-image records as needed, writes
 * the result, and has the presenter reload and close its loading dialog. The auto-play flag is
 * read separately from system settings.
 */
package com.talrarex.wallpaperservice.model;

import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.talrarex.wallpaperservice.SystemApplication;
import com.talrarex.wallpaperservice.bean.WallpaperItemBean;
import com.talrarex.wallpaperservice.common.constant.Constants;
import com.talrarex.wallpaperservice.common.utils.RxSchedulersHelper;
import com.talrarex.wallpaperservice.common.utils.SPUtil;
import com.talrarex.wallpaperservice.presenter.WallpaperPresenter;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class DataModel {
    private static final String TAG = "DataModel";
    private static final String SP_PAPER_KEY = "paper";

    private WallpaperPresenter mWallpaperPresenter;
    /**
     * Holds the subscription of the latest setWallpaperDatas call so its success path can dispose
     * it; each call overwrites it.
     */
    private Disposable disposable;

    public DataModel(WallpaperPresenter wallpaperPresenter) {
        mWallpaperPresenter = wallpaperPresenter;
    }

    /**
     * Reads the merged list that setWallpaperDatas stored under "paper". A missing or empty value,
     * or JSON that parses to null, gives the ten preset items instead. It emits synchronously
     * because no scheduler is applied.
     */
    public Observable<List<WallpaperItemBean>> getWallpaperDatas() {
        String json = SPUtil.get(mWallpaperPresenter.getContext(), SP_PAPER_KEY, "");
        if (null == json || json.isEmpty()) {
            return Observable.just(getDefaultItem());
        }

        // Only fields marked with @Expose are read, matching the Gson that writes the list in
        // setWallpaperDatas.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        List<WallpaperItemBean> list = gson.fromJson(json, new TypeToken<List<WallpaperItemBean>>() {
        }.getType());

        if (null == list) {
            return Observable.just(getDefaultItem());
        }

        return Observable.just(list);
    }

    /**
     * Builds a fresh list on each call, with image codes 0 to 9 for the preset items.
     */
    private List<WallpaperItemBean> getDefaultItem() {
        List<WallpaperItemBean> beans = new ArrayList<>();
        beans.add(new WallpaperItemBean(0));
        beans.add(new WallpaperItemBean(1));
        beans.add(new WallpaperItemBean(2));
        beans.add(new WallpaperItemBean(3));
        beans.add(new WallpaperItemBean(4));
        beans.add(new WallpaperItemBean(5));
        beans.add(new WallpaperItemBean(6));
        beans.add(new WallpaperItemBean(7));
        beans.add(new WallpaperItemBean(8));
        beans.add(new WallpaperItemBean(9));
        return beans;
    }

    /**
     * 将传入的json 更新到本地
     * 过程中，需要遍历一遍所有的Item，将customImage的item，需要删除的，删除了。
     * 如果有新的customImage 存储到数据库中
     * @param json
     */
    public void setWallpaperDatas(String json) {
        // getWallpaperDatas returns a newly parsed or newly built list on every call, so this
        // merge may shrink oldItems without changing the list the presenter holds.
        disposable = getWallpaperDatas().flatMap(oldItems -> {
            // The same Gson reads each incoming item through the custom deserializer and later
            // writes the merged list back out.
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .registerTypeAdapter(WallpaperItemBean.class,
                            new WallpaperItemBean.WallPaperNoDuplicateDeserializer()).create();

            List<WallpaperItemBean> newItems = gson.fromJson(json,
                    new TypeToken<List<WallpaperItemBean>>() {}.getType());
            // JSON that parses to null holds no list: the stored list stays as it is.
            if (null == newItems) {
                return Observable.just(false);
            }
            List<WallpaperItemBean> beanList = new ArrayList<>();

            // Example: old custom items at paths A and B, new custom items at B and C. B keeps its
            // old bean, C is added as sent, and A stays in oldItems to be deleted below; the
            // merged list follows the new list's order.
            for(WallpaperItemBean itemBean: newItems) {
                if (itemBean.getImageCode() == -1) {
                    //扫描，如果在原有列表中找到了图片路径相同的自定义项，
                    //则从原有列表中取出来添加，并从原有列表移除，
                    //原有列表中剩余的自定义项之后会被删除。
                    boolean hasEqual = false;
                    for (WallpaperItemBean oldItemBean: oldItems) {
                        if (oldItemBean.getImageCode() == -1 && oldItemBean.getImageAbsolutePath().equals(itemBean.getImageAbsolutePath())) {
                            beanList.add(oldItemBean);
                            // The break right after keeps this removal from disturbing the
                            // iteration, and removing stops one old bean from matching a second
                            // new item with the same path.
                            oldItems.remove(oldItemBean);
                            hasEqual = true;
                            break;
                        }
                    }
                    //已经添加了原有的自定义项，接着下一次循环item.
                    if (hasEqual) {
                        continue;
                    }
                    //原有列表中没有相同路径的自定义项，添加新的项。
                    beanList.add(itemBean);

                } else {
                    //系统预置图片
                    beanList.add(itemBean);
                }
            }

            //找出需要删除的项
            for(WallpaperItemBean itemBean: oldItems) {
                if (itemBean.getImageCode() == -1) {
                    Log.d(TAG, "accept delete: " + itemBean.getDuplicatePath());
                    itemBean.delete();
                }
            }

            //找出需要保存的项
            for(WallpaperItemBean itemBean: beanList) {
                // An item whose duplicate path is already set, or whose path is empty, is not
                // saved again.
                if (itemBean.getImageCode() == -1 &&
                        itemBean.getDuplicatePath() == null && !"".equals(itemBean.getImageAbsolutePath())){
                    itemBean.save();
                }
            }

            //将新的列表保存到本地
            Log.d(TAG, "accept: " + beanList.toString());
            String newJson = gson.toJson(beanList);

            // Written with the application context, while reads go through the presenter's
            // context.
            SPUtil.put(SystemApplication.applicationContext, SP_PAPER_KEY, newJson);
            return Observable.just(true);
        })
                .compose(RxSchedulersHelper.io_main())
                .subscribe(only -> {
                    // Runs whether the merge returned true or false; refresh reloads the stored
                    // list and reapplies the auto-play setting.
                    mWallpaperPresenter.refresh();
                    mWallpaperPresenter.dismissLoading();
                    RxSchedulersHelper.rxDispose(disposable);
                }, throwable -> {
                    // The new list could not be read, such as malformed JSON: the stored list
                    // stays as it is and the dialog closes.
                    Log.e(TAG, "setWallpaperDatas: ", throwable);
                    mWallpaperPresenter.dismissLoading();
                });
    }

    public boolean getAutoPlayStatus() {
        String json = Settings.System.getString(SystemApplication.applicationContext.getContentResolver(),
                Constants.KEY_WALLPAPER_AUTO_PLAY_STATUS);
        // Boolean.valueOf gives true only for "true" in any letter case, so any other stored text
        // counts as off, as does a missing value.
        return TextUtils.isEmpty(json) ? false : Boolean.valueOf(json);
    }
}
