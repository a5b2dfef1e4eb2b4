/*
 * Reports the current connection type as one of three int codes. It asks ConnectivityManager about
 * Wi-Fi first and about mobile data only if Wi-Fi is not usable.
 */
package com.pelvera.xiangli.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    /**
     * The fragments only compare against NETWORN_NONE to choose between cached and fresh data.
     */
    public static final int NETWORN_NONE = 0;
    public static final int NETWORN_WIFI = 1;
    public static final int NETWORN_MOBILE = 2;

    public static int getNetworkState(Context context) {
        int netType = NETWORN_NONE;
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        //判断wifi
        NetworkInfo mMobileNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A network counts only if its info exists, is available and is connected. Wi-Fi is
        // checked first, so a device with both Wi-Fi and mobile data up reports 1.
        if (mMobileNetworkInfo != null && mMobileNetworkInfo.isAvailable() && mMobileNetworkInfo.isConnected()) {
            netType = NetworkUtils.NETWORN_WIFI;
        } else {
            //判断3g/2g
            mMobileNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mMobileNetworkInfo != null && mMobileNetworkInfo.isAvailable() && mMobileNetworkInfo.isConnected()) {
                netType = NetworkUtils.NETWORN_MOBILE;
            }
        }
        // Stays 0 when neither check passes, including when both network infos are null.
        return netType;
    }
}
