/*
 * Stand-in for Google Mobile Ads' MobileAds: initialize answers on the main looper with the one
 * adapter this stand-in has (itself, ready), timed from the call.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

public class MobileAds {
    private static final String VERSION = "1.0.0-standin";

    private MobileAds() {
    }

    /**
     * Returns a fixed string in this stub, not the version of an installed Mobile Ads SDK.
     */
    public static String getVersionString() {
        return VERSION;
    }

    /**
     * The context serves only for the printed package name, and the single status is always READY;
     * the real SDK starts its mediation adapters and can report ones that are not ready.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        final long start = System.currentTimeMillis();
        new Handler(Looper.getMainLooper()).post(() -> {
            final int latency = (int) (System.currentTimeMillis() - start);
            AdapterStatus adapter = new AdapterStatus() {
                public String getDescription() {
                    return "Ready";
                }

                public int getLatency() {
                    return latency;
                }

                public State getInitializationState() {
                    return State.READY;
                }

                public String toString() {
                    return getInitializationState() + " (" + latency + " ms)";
                }
            };
            final Map<String, AdapterStatus> map = Collections.singletonMap(MobileAds.class.getName(), adapter);
            System.out.println("[Ads] MobileAds initialized " + map + " for " + context.getPackageName());
            if (listener != null) {
                listener.onInitializationComplete(new InitializationStatus() {
                    public Map<String, AdapterStatus> getAdapterStatusMap() {
                        return map;
                    }

                    public String toString() {
                        return map.toString();
                    }
                });
            }
        });
    }
}
