/*
 * Broadcast receiver that, on each delivery, checks whether any network is connected. If one is,
 * it asks UserCenterSDK for an app token; otherwise it only logs. It uses per-network queries from
 * Lollipop on and Wi-Fi/mobile type queries on older releases.
 */
package com.zennotec.usercenter.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

public class NetWorkStateReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        android.util.Log.d("NetWorkStateReceiver", "网络状态发生变化");

        // getAllNetworks is available only from API 21, which is why the check is split here.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] networks = conManager.getAllNetworks();
            boolean netWorkState = false;
            // Stops at the first connected network, because one is enough to go ahead with the
            // token request.
            for (Network network : networks) {
                // getNetworkInfo can return null for a network, so such entries count as not
                // connected.
                NetworkInfo networkInfo = conManager.getNetworkInfo(network);
                if (networkInfo != null && networkInfo.isConnected()) {
                    netWorkState = true;
                    break;
                }
            }
            if (netWorkState) {

                android.util.Log.d("NetWorkStateReceiver", "网络已连接");

                // Runs on every broadcast that finds a connection, so each connectivity event of
                // that kind triggers another request.
                UserCenterSDK.getAppToken();

            } else {
                android.util.Log.d("NetWorkStateReceiver", "网络已断开");
            }
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only Wi-Fi and mobile are checked on older releases; other network types do not
            // count as connected here.
            NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // A network type the device lacks (e.g. mobile on a Wi-Fi-only device) yields null
            if ((wifiNetworkInfo != null && wifiNetworkInfo.isConnected())
                    || (mobileNetworkInfo != null && mobileNetworkInfo.isConnected())) {

                android.util.Log.d("NetWorkStateReceiver", "网络已连接");

                UserCenterSDK.getAppToken();
            } else {
                android.util.Log.d("NetWorkStateReceiver", "网络已断开");
            }
        }
    }
}
