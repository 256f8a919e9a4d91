/*
 * Converts dp and sp to whole pixels using the display density and the font-scaled density. Also
 * hands out a device id that is worked out once and then kept in the private "device" preferences.
 */
package com.fenrivia.jms.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * 尺寸换算及设备标识
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds non-negative values to nearest: 10dp at density 1.5
        // gives 15.5, which truncates to 15, and 3dp at 2.75 gives 8.75, which truncates to 8.
        return (int) (dipValue * scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 设备标识 (购物车按它区分): ANDROID_ID, 取不到时生成一个并保存, 以后不变
     */
    public static String getImei(Context context) {
        SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String id = sp.getString("deviceId", null);
        if (id == null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id == null || id.length() == 0) {
                id = UUID.randomUUID().toString();
            }
            // commit writes synchronously, so the id is stored before it is returned.
            sp.edit().putString("deviceId", id).commit();
        }
        return id;
    }
}
