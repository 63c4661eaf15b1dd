package com.home.tvod;

import com.home.tvod.util.Util;

/**
 * Build switches of the app.
 * <p>
 * The fields are static but not final, so a test can switch them before it starts a screen.
 */
public class AppConfig {

    /**
     * Kind of device this build is for: a plain Android phone/TV, or an Amazon Fire TV. It picks
     * the spinner type, some list layouts and the device_type sent in the video log (8 or 9).
     */
    public static Util.DEVICE_TYPE DEVICE_TYPE_2 = Util.DEVICE_TYPE.ANDROID;

    /**
     * When false, content that needs a payment only shows a "pay on the website" dialog that
     * closes the screen; when true, the plan selection is offered.
     */
    public static boolean MONETIZATION_ENABLED = true;

    /**
     * When true, pay-per-view plans are offered in the plan selection.
     */
    public static boolean IS_PPV_ENABLED = true;
}
