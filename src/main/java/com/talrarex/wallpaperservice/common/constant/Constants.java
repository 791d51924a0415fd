/*
 * Shared names for the wallpaper service: keys into Settings.System, the int theme types stored
 * under SUBJECT_TYPE, and the broadcast actions that StatusActionController listens for.
 */
package com.talrarex.wallpaperservice.common.constant;

public class Constants {

    //系统设置项
    public static final String WALL_PAPAER_UPDATE_DATA = "wall_paper_update_data";
    public static final String KEY_WALLPAPER_AUTO_PLAY_STATUS = "wallpaper_auto_play_status";

    /**
     * Settings.System key that receives the "subject" int from a WALLPAPER_CONFIG_CHANGED
     * broadcast, defaulting to 0 when the extra is missing.
     */
    public static final String SUBJECT_TYPE = "subject_type";
    //系统设置type
    public static final int SUBJECT_TYPE_TRANSPARENT_GLASS = 0;
    public static final int SUBJECT_TYPE_LINEAR_FLAT = 1;
    public static final int SUBJECT_TYPE_BUSINESS = 2;

    //系统广播
    public static final String ACTION_WALLPAPER_CHANGED = "com.talrarex.action.wallpaper_changed";
    //主题广播
    public static final String WALLPAPER_CONFIG_CHANGED = "com.talrarex.action.wallpaper.configChanged";
    /**
     * Each of these actions maps to one StatusView call in StatusActionController.
     */
    public static final String WALLPAPER_SHOW_LOADING = "com.talrarex.action.wallpaper.showLoading";
    public static final String WALLPAPER_START_AUTO_PLAY = "com.talrarex.action.wallpaper.startAutoPlay";
    public static final String WALLPAPER_AUTO_PLAY_CHANGED = "com.talrarex.action.wallpaper.autoPlayChanged";
    /**
     * Unlike the other actions this one has no package prefix; it makes the presenter reload so
     * the first wallpaper shows.
     */
    public static final String ACTION_SUBJECT_SWITCH = "ACTION_SUBJECT_SWITCH";

    public static final String CUSTOMER_CODE = "ro.product.customer.code";
    public static final String CUS_DAHUA = "DAHUA";

}
