/*
 * Receives network broadcasts. For a connectivity change it reads the NetworkInfo extra, logs a
 * connect or disconnect line labelled by getConnectionType, and passes the raw network type and a
 * connected flag to the one optional listener. A Wi-Fi state broadcast is only read and logged.
 * Without a listener, connectivity changes are only logged.
 */
package com.selrovex.frame.util.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public class NetWorkChangeReceiver extends BroadcastReceiver {

    /**
     * 获取网络类型名称
     *
     * @param type 网络类型
     * @return 网络类型名称，未知类型返回空字符串
     */
    private String getConnectionType(int type) {
        String connType = "";
        if (type == ConnectivityManager.TYPE_MOBILE) {
            connType = "4G";
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            connType = "WIFI";
        }
        return connType;
    }

    /**
     * There is a single listener slot. A new setter call replaces the previous listener, and null
     * turns callbacks off.
     */
    private OnNetWorkChangeListener onNetWorkChangeListener;

    public void setOnNetWorkChangeListener(OnNetWorkChangeListener onNetWorkChangeListener) {
        this.onNetWorkChangeListener = onNetWorkChangeListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        /*------WIFI状态-------*/
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            Log.e("TAG", "wifiState:" + wifiState);
            switch (wifiState) {
                case WifiManager.WIFI_STATE_DISABLED:
                    ;
                case WifiManager.WIFI_STATE_DISABLING:
                    ;
                case WifiManager.WIFI_STATE_ENABLED:
                    ;
                case WifiManager.WIFI_STATE_ENABLING:
                    ;
                case WifiManager.WIFI_STATE_UNKNOWN:
                    ;
            }
        }

        /*-------网络状态-------*/
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // A broadcast without this extra is ignored entirely, and the listener is not called.
            NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (networkInfo != null) {
                // "Connected" needs both state CONNECTED and isAvailable(). Any other state, such
                // as CONNECTING, falls to the disconnect branch.
                if (NetworkInfo.State.CONNECTED == networkInfo.getState() && networkInfo.isAvailable()) {
                    if ((networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                            || (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
                        // Connections on types other than Wi-Fi or mobile are not logged, but they
                        // still reach the listener below.
                        Log.i("TAG", getConnectionType(networkInfo.getType()) + "连上");
                    }
                } else {
                    // For a type other than Wi-Fi or mobile the label is empty, so the log holds
                    // only the suffix.
                    Log.i("TAG", getConnectionType(networkInfo.getType()) + "断开");
                }
                if (onNetWorkChangeListener != null) {
                    // The flag uses the same test as the connect branch. The type is the raw
                    // ConnectivityManager constant, so callers must handle types beyond Wi-Fi and
                    // mobile.
                    onNetWorkChangeListener.onNetWorkChange(networkInfo.getType(), NetworkInfo.State.CONNECTED == networkInfo.getState() && networkInfo.isAvailable());
                }
            }
        }

    }


    /**
     * Implemented by callers of setOnNetWorkChangeListener. It is called once per connectivity
     * broadcast that carries network info.
     */
    public interface OnNetWorkChangeListener {
        void onNetWorkChange(int type, boolean isConnected);
    }

}
