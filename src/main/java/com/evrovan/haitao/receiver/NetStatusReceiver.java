/*
 * Tracks the device's connection type in static fields and tells listeners when a connectivity
 * broadcast arrives. Both onReceive and isNetworkConnected call refreshNetworkStatus first. That
 * method queries ConnectivityManager through the HaiTaoApp instance and rewrites networkType, and
 * also mobileNetworkType when a mobile link is chosen. Listeners are held through weak references,
 * so a listener that has been garbage collected is skipped rather than kept alive.
 */
package com.evrovan.haitao.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.evrovan.haitao.HaiTaoApp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NetStatusReceiver extends BroadcastReceiver {
    /**
     * 0 means no connection, 1 means Wi-Fi and 2 means mobile; Wi-Fi wins when both report
     * connected or connecting.
     */
    public static int networkType = 0;
    /**
     * Mobile generation code: 0 for an unknown subtype, 2 for EDGE, GPRS, CDMA, iDEN and 1xRTT, 4
     * for LTE, and 3 for any other subtype. It is only written when an active network exists and
     * mobile is the chosen type, so otherwise it keeps its earlier value.
     */
    public static int mobileNetworkType = 0;
    public static boolean networkAvailable = false;
    private List<WeakReference<NetStatusListener>> listeners = new ArrayList<>();
    @Override
    public void onReceive(Context context, Intent intent) {
        // Refresh first so each listener receives the type for this broadcast rather than the last
        // stored one.
        refreshNetworkStatus();
        if(listeners!=null && listeners.size() >0){
            for(int i = 0;i<listeners.size();i++){
                WeakReference<NetStatusListener> listenerWeakReference = listeners.get(i);
                if(listenerWeakReference != null){
                    // A cleared reference returns null here, and that listener is skipped.
                    NetStatusListener listener = listenerWeakReference.get();
                    if(listener != null){
                        listener.onNetworkChanged(networkType);
                    }
                }
            }
        }
    }

    public static boolean isNetworkConnected() {
         // Re-queries the system on every call instead of trusting the cached field.
         refreshNetworkStatus();
        return networkType!=0;
    }

    private static void refreshNetworkStatus() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) HaiTaoApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
            // With no active network, fall back to the per-type records; connecting counts as
            // connected.
            if (activeInfo == null) {
                if (wifiNetInfo != null
                        && (wifiNetInfo.isConnected() ||
                        wifiNetInfo.isConnectedOrConnecting())) {
                    networkType = 1;
                } else if (mobNetInfo != null
                        && (mobNetInfo.isConnected() || mobNetInfo.isConnectedOrConnecting())) {
                    networkType = 2;
                } else {
                    networkType = 0;
                }
            } else {
                // If the active network is up but neither Wi-Fi nor mobile reports connected, no
                // branch assigns networkType and it keeps its previous value.
                if (activeInfo.isConnected() || activeInfo.isConnectedOrConnecting()) {
                    if (wifiNetInfo != null
                            && (wifiNetInfo.isConnected() ||
                            wifiNetInfo.isConnectedOrConnecting())) {
                        networkType = 1;
                    } else if (mobNetInfo != null
                            && (mobNetInfo.isConnected() ||
                            mobNetInfo.isConnectedOrConnecting())) {
                        networkType = 2;
                        int subType = mobNetInfo.getSubtype();
                        if (subType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                            mobileNetworkType = 0;
                        } else if (subType == TelephonyManager.NETWORK_TYPE_EDGE//2g
                                || subType == TelephonyManager.NETWORK_TYPE_GPRS
                                || subType == TelephonyManager.NETWORK_TYPE_CDMA
                                || subType == TelephonyManager.NETWORK_TYPE_IDEN
                                || subType == TelephonyManager.NETWORK_TYPE_1xRTT) {
                            mobileNetworkType = 2;
                        } else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {//4g
                            mobileNetworkType = 4;
                        } else {
                            mobileNetworkType = 3;
                        }
                    }
                } else {
                    networkType = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public interface NetStatusListener{
        void onNetworkChanged(int type);
    }
}
