/*
 * Reports whether the setup wizard has finished, using a persistent system property.
 */
package com.talrarex.wallpaperservice.common.utils;

/**
 * Description: 设置向导
 */
public class SetUpWizardUtil {
    private static final String SETUPWIZARD_COMPLETE = "persist.setupwizard.complete";

    /**
     * 返回 true: 表示已经设置向导。
     */
    public static boolean isSetUpWizardComplete(){
        // Only the exact text "true" counts. An unset property falls back to "false".
        return "true".equals(SystemPropertiesUtil.get(SETUPWIZARD_COMPLETE, "false"));
    }
}
