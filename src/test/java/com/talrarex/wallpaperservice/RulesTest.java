/*
 * Checks single rules of the app under Robolectric, without starting the service. The rules
 * covered are when setup counts as complete, which picture a preset index maps to for each subject
 * and customer, how the bitmap sample size is chosen, how auto-play status is parsed, and how the
 * no-duplicate deserializer treats own and preset items. Each test writes Settings.System values
 * or overrides system properties in Robolectric's per-test environment. It then reads the result
 * back through the utility under test.
 */
package com.talrarex.wallpaperservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.graphics.BitmapFactory;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talrarex.wallpaperservice.bean.WallpaperItemBean;
import com.talrarex.wallpaperservice.common.constant.Constants;
import com.talrarex.wallpaperservice.common.utils.BitmapUtils;
import com.talrarex.wallpaperservice.common.utils.PicResUtils;
import com.talrarex.wallpaperservice.common.utils.SetUpWizardUtil;
import com.talrarex.wallpaperservice.model.DataModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Resolver of the Robolectric application; Settings.System values that tests write live here
     * and are gone in the next test.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void setUpWizardIsCompleteOnlyForTrue() {
        // An unset property counts as incomplete, and the match is case-sensitive: "TRUE" fails
        // while only "true" passes.
        assertFalse(SetUpWizardUtil.isSetUpWizardComplete());
        ShadowSystemProperties.override("persist.setupwizard.complete", "TRUE");
        assertFalse(SetUpWizardUtil.isSetUpWizardComplete());
        ShadowSystemProperties.override("persist.setupwizard.complete", "true");
        assertTrue(SetUpWizardUtil.isSetUpWizardComplete());
    }

    @Test
    public void subjectAndCustomerChooseTheFirstPreset() {
        // With no subject set, index 0 is the first default. The business subject swaps only index
        // 0, to its subject picture, while index 3 stays default. Linear flat keeps the default,
        // and the CUS_DAHUA customer code then overrides index 0 again.
        assertEquals(R.mipmap.background_default_0, PicResUtils.getImageResource(0));
        Settings.System.putInt(resolver, Constants.SUBJECT_TYPE, Constants.SUBJECT_TYPE_BUSINESS);
        assertEquals(R.mipmap.bg_freehan_subject, PicResUtils.getImageResource(0));
        assertEquals(R.mipmap.background_default_3, PicResUtils.getImageResource(3));
        Settings.System.putInt(resolver, Constants.SUBJECT_TYPE, Constants.SUBJECT_TYPE_LINEAR_FLAT);
        assertEquals(R.mipmap.background_default_0, PicResUtils.getImageResource(0));
        ShadowSystemProperties.override(Constants.CUSTOMER_CODE, Constants.CUS_DAHUA);
        assertEquals(R.mipmap.background_default_dahua, PicResUtils.getImageResource(0));
    }

    @Test
    public void sampleSizeRoundsTheLargerRatio() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 2880;
        options.outHeight = 1620;
        // Here both ratios are 1.5 (2880/1920 and 1620/1080) and the expected size is 2. At
        // 1920x1000 nothing exceeds the request, so 1 is expected.
        assertEquals(2, BitmapUtils.calculateInSampleSize(options, 1920, 1080));
        options.outWidth = 1920;
        options.outHeight = 1000;
        assertEquals(1, BitmapUtils.calculateInSampleSize(options, 1920, 1080));
    }

    @Test
    public void autoPlayIsOffWhenMissingAndIgnoresCase() {
        // DataModel is built with a null argument. A missing setting means off, and a stored
        // "TRUE" counts as on, so the parse ignores case.
        DataModel model = new DataModel(null);
        assertFalse(model.getAutoPlayStatus());
        Settings.System.putString(resolver, Constants.KEY_WALLPAPER_AUTO_PLAY_STATUS, "TRUE");
        assertTrue(model.getAutoPlayStatus());
    }

    @Test
    public void newItemsCarryNoDuplicateAndOnlyOwnImagesAPath() {
        // An own image (imageCode -1) keeps its path but loses any duplicatePath given in the
        // JSON. A preset code gets an empty path instead of the one supplied.
        Gson gson = new GsonBuilder().registerTypeAdapter(WallpaperItemBean.class,
                new WallpaperItemBean.WallPaperNoDuplicateDeserializer()).create();
        WallpaperItemBean own = gson.fromJson(
                "{\"imageCode\":-1,\"imageAbsolutePath\":\"/a.png\",\"duplicatePath\":\"/copy.png\"}",
                WallpaperItemBean.class);
        assertEquals("/a.png", own.getImageAbsolutePath());
        assertNull(own.getDuplicatePath());
        WallpaperItemBean preset = gson.fromJson("{\"imageCode\":3,\"imageAbsolutePath\":\"/a.png\"}",
                WallpaperItemBean.class);
        assertEquals(3, preset.getImageCode());
        assertEquals("", preset.getImageAbsolutePath());
    }
}
