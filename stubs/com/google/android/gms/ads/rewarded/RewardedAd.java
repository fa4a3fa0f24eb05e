/*
 * Stand-in for Google Mobile Ads' RewardedAd. load answers on the main looper: an ad for a
 * well-formed unit id ("ca-app-pub-<publisher>/<slot>"), error 1 otherwise. Each ad shows once:
 * shown, impression, reward (1 "reward"), dismissed; a second show fails. Every event is printed.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

public class RewardedAd {
    private static final String PREFIX = "ca-app-pub-";

    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback contentCallback;
    private boolean shown;

    private RewardedAd(String adUnitId, long latencyMillis) {
        this.adUnitId = adUnitId;
        this.responseInfo = new ResponseInfo(MobileAds.class.getName(), latencyMillis);
    }

    /**
     * Only the unit id's format is checked and no network request is made, so a well-formed id
     * always loads; the real SDK can still fail for lack of fill or network.
     */
    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        final long start = System.currentTimeMillis();
        post(() -> {
            int slash = adUnitId == null ? -1 : adUnitId.indexOf('/');
            if (adUnitId != null && adUnitId.startsWith(PREFIX) && slash > PREFIX.length() && slash < adUnitId.length() - 1) {
                RewardedAd ad = new RewardedAd(adUnitId, System.currentTimeMillis() - start);
                event(adUnitId, "onAdLoaded");
                callback.onAdLoaded(ad);
            } else {
                event(adUnitId, "onAdFailedToLoad: invalid ad unit id");
                callback.onAdFailedToLoad(new LoadAdError(1, "invalid ad unit id"));
            }
        });
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.contentCallback = callback;
    }

    /**
     * All four events are queued at once, so dismissal follows the reward without any user action,
     * whereas a real ad is dismissed only when the user closes it.
     */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        if (shown) {
            post(() -> {
                event(adUnitId, "onAdFailedToShowFullScreenContent: ad already shown");
                if (contentCallback != null) {
                    contentCallback.onAdFailedToShowFullScreenContent(new AdError(1, "ad already shown"));
                }
            });
            return;
        }
        shown = true;
        post(() -> {
            event(adUnitId, "onAdShowedFullScreenContent in " + activity.getClass().getSimpleName());
            if (contentCallback != null) {
                contentCallback.onAdShowedFullScreenContent();
            }
        });
        post(() -> {
            event(adUnitId, "onAdImpression");
            if (contentCallback != null) {
                contentCallback.onAdImpression();
            }
        });
        post(() -> {
            event(adUnitId, "onUserEarnedReward 1 reward");
            // Amount and type are fixed here, while the real reward comes from the ad unit's
            // settings.
            listener.onUserEarnedReward(new RewardItem() {
                public int getAmount() {
                    return 1;
                }

                public String getType() {
                    return "reward";
                }
            });
        });
        post(() -> {
            event(adUnitId, "onAdDismissedFullScreenContent");
            if (contentCallback != null) {
                contentCallback.onAdDismissedFullScreenContent();
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static void event(String adUnitId, String what) {
        System.out.println("[Ads] " + adUnitId + " " + what);
    }
}
