/*
 * Reports whether the active network is connected; false when there is no connectivity service, no
 * active network, or one not yet connected.
 */
package com.fenrivia.jms.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络检查
 */
public class SensorCheck {

    //有网络连接时返回 true
    public static boolean isCheckNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
