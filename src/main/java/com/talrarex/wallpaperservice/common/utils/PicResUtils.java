/*
 * Chooses a default background drawable by index from ten built-in images. The system setting for
 * the subject type can swap out slot 0: the business type gets its own image, and the linear-flat
 * type gets another image only when the customer-code property matches the listed customer.
 */
package com.talrarex.wallpaperservice.common.utils;

import android.provider.Settings;
import android.util.Log;

import com.talrarex.wallpaperservice.R;
import com.talrarex.wallpaperservice.SystemApplication;
import com.talrarex.wallpaperservice.common.constant.Constants;

/**
 * 获取图片
 */
public class PicResUtils {

    /**
     * The index must be 0 to 9, or the array access throws ArrayIndexOutOfBoundsException. Only
     * index 0 is ever replaced.
     */
    public static int getImageResource(int index){
        int[] image_resource = new int[]{
                R.mipmap.background_default_0,
                R.mipmap.background_default_1,
                R.mipmap.background_default_2,
                R.mipmap.background_default_3,
                R.mipmap.background_default_4,
                R.mipmap.background_default_5,
                R.mipmap.background_default_6,
                R.mipmap.background_default_7,
                R.mipmap.background_default_8,
                R.mipmap.background_default_9
        };

        // Stays transparent glass (0) when the setting is missing, so the stock images are used.
        int type = Constants.SUBJECT_TYPE_TRANSPARENT_GLASS;
        try {
            // Reading without a default throws when the setting is absent, which is why the catch
            // is needed.
            type = Settings.System.getInt(SystemApplication.applicationContext.getContentResolver(), Constants.SUBJECT_TYPE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        Log.d("PicResUtils", "PicResUtils getImageResource: type = " + type);

        if(Constants.SUBJECT_TYPE_BUSINESS == type){
            image_resource[0] = R.mipmap.bg_freehan_subject;
        }
        // The empty-string default for the property fails the equals check, so the stock image
        // stays.
        if(Constants.SUBJECT_TYPE_LINEAR_FLAT == type && Constants.CUS_DAHUA.equals(SystemPropertiesUtil.get(Constants.CUSTOMER_CODE, ""))){
            image_resource[0] = R.mipmap.background_default_dahua;
        }
        return image_resource[index];
    }

}
