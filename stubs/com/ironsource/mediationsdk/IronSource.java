/*
 * Stand-in for IronSource's IronSource: the advertiser id is the device's advertising id ("" when
 * it cannot be read); onResume and onPause only note which activity is in front.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class IronSource {
    private IronSource() {
    }

    public static String getAdvertiserId(Context context) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            return "";
        }
    }

    public static void onResume(Activity activity) {
        System.out.println("[IronSource] onResume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        System.out.println("[IronSource] onPause " + activity.getClass().getSimpleName());
    }
}
