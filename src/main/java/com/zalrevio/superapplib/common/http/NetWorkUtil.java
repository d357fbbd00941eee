/*
 * Classifies the active network as Wi-Fi, mobile or none through ConnectivityManager.
 */
package com.zalrevio.superapplib.common.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the kind of the active network.
 */
public class NetWorkUtil {

    public enum NetType {
        wifi, mobile, noneNet
    }

    public static NetType getAPNType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetType.noneNet;
        }
        // Any connected type other than Wi-Fi, such as Ethernet or Bluetooth, is reported as
        // mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetType.wifi : NetType.mobile;
    }
}
