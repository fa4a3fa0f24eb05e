/*
 * Wraps a single rewarded video ad from the Google Mobile Ads SDK and reports each state change to
 * the game layer as a named event through CocLibrary's Android2Unity. init must run first, because
 * it stores the Activity that every load, show and event send uses. loadRewardVideo fills the one
 * rewardedAd slot on the UI thread, and isLoading keeps only one request in flight.
 * showRewardVideo plays whatever is in that slot. The slot is emptied when the ad closes or fails
 * to show, and a close starts an automatic reload of the last unit id, so load, show, close, load
 * repeats.
 */
package net.cyrara.coc.manager;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.HashMap;

import net.cyrara.coc.CocLibrary;
import net.cyrara.coc.CocUtils;

public class AdManager {
    private static final String TAG = "AdManager";
    /**
     * Created lazily by getInstance; all the state below lives in this one shared object.
     */
    private static AdManager instance;
    private Context context;
    private Activity activity;
    /**
     * Holds at most one ready ad: non-null means a show can run, null means a load is needed. It
     * is cleared after a close or a failed show, so each loaded ad is shown at most once through
     * this class.
     */
    private RewardedAd rewardedAd;
    /**
     * True from the moment a request is sent until either load callback runs; it is checked and
     * set inside the UI-thread block of loadRewardVideo.
     */
    private boolean isLoading = false;
    /**
     * Remembers the most recent id given to loadRewardVideo, so the dismiss callback can reload
     * without being passed it again.
     */
    private String currentAdUnitId = "";

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
        // MobileAds.initialize receives the application context, while the Activity itself is kept
        // for loading, showing and sending events.
        this.context = activity.getApplicationContext();
        // Initialize the Google Mobile Ads SDK
        MobileAds.initialize(context, initializationStatus -> {
            Log.d(TAG, "MobileAds initialized: " + initializationStatus.toString());
        });
    }

    public void loadRewardVideo(String adUnitId) {
        // Null or empty ids are ignored with no event, so the caller gets neither a success nor a
        // failure.
        if (adUnitId == null || adUnitId.isEmpty()) return;
        // Recorded before the busy checks, so even a request that is dropped because another load
        // is running updates the id used by the next automatic reload.
        this.currentAdUnitId = adUnitId;
        activity.runOnUiThread(() -> {

            Log.d(TAG, "loadRewardVideo called for: " + adUnitId + " on thread: " + Thread.currentThread().getName());


            // A second call while a request is pending is dropped without an event; the pending
            // request's callback is the only one that reports.
            if (isLoading) {
                Log.w(TAG, "Ad is already loading.");
                return;
            }
            // A cached ad is reported as a fresh success whatever unit id was passed, so a caller
            // can always wait for the prepared event after calling load.
            if (rewardedAd != null) {
                Log.d(TAG, "Ad is already loaded.");
                sendAdLoadSuccess();
                return;
            }

            isLoading = true;
            AdRequest adRequest = new AdRequest.Builder().build();

            RewardedAd.load(activity, adUnitId, adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.e(TAG, "Ad Failed to Load: " + loadAdError.getMessage());
                    // Clearing isLoading lets the next loadRewardVideo call try again; nothing
                    // retries automatically after a failure.
                    isLoading = false;
                    rewardedAd = null;
                    sendAdLoadFailed(loadAdError.getMessage());
                }

                @Override
                public void onAdLoaded(RewardedAd ad) {
                    Log.d(TAG, "Ad Loaded");
                    isLoading = false;
                    rewardedAd = ad;
                    // The content callback is attached before the success event is sent, so a show
                    // requested in response to that event already has its handlers.
                    rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            Log.d(TAG, "Ad Clicked");
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            Log.d(TAG, "Ad Dismissed (Closed)");
                            rewardedAd = null;
                            sendAdClosed();
                            // Reloading right after the close means the next show has an ad ready;
                            // this re-enters loadRewardVideo, which posts to the UI thread again.
                            loadRewardVideo(currentAdUnitId);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Log.e(TAG, "Ad Failed to Show: " + adError.getMessage());
                            // Unlike a dismissal, a failed show does not reload, so the caller
                            // must call loadRewardVideo again.
                            rewardedAd = null;
                            sendAdShowFailed();
                        }

                        @Override
                        public void onAdImpression() {
                            Log.d(TAG, "Ad Impression");
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            Log.d(TAG, "Ad Shown");
                            sendAdShown();
                        }
                    });
                    sendAdLoadSuccess();
                }
            });
        });
    }

    public void showRewardVideo(String adUnitId) {
        Log.d(TAG, "showRewardVideo called");
        // With no ad ready, the caller gets a show-failed event at once and a load starts for the
        // given id, so a later call can succeed once the prepared event arrives.
        if (rewardedAd != null) {
            activity.runOnUiThread(() -> {
                rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        Log.d(TAG, "User Earned Reward: " + rewardItem.getAmount() + " " + rewardItem.getType());
                        // This is the only event that signals a reward was earned; closing the ad
                        // on its own sends just the closed event.
                        sendAdReward();
                    }
                });
            });
        } else {
            Log.w(TAG, "The rewarded ad wasn't ready yet.");
            sendAdShowFailed();
            loadRewardVideo(adUnitId);
        }
    }

    // --- Interaction with Unity ---

    private void sendAdLoadSuccess() {
        // Events carry code 0 with msg "success" or code -1 with an error msg, except the shown
        // and closed events, which send an empty map.
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", 0);
        params.put("msg", "success");
        CocLibrary.getInstance(activity).Android2Unity(CocUtils.BuildMessage("Brasaria_AD_PreparedSuccess", params));
    }

    private void sendAdLoadFailed(String error) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", -1);
        params.put("msg", error);
        CocLibrary.getInstance(activity).Android2Unity(CocUtils.BuildMessage("Brasaria_AD_PreparedFailed", params));
    }

    private void sendAdShown() {
        HashMap<String, Object> params = new HashMap<>();
        CocLibrary.getInstance(activity).Android2Unity(CocUtils.BuildMessage("Brasaria_AD_Show", params));
    }

    private void sendAdClosed() {
        HashMap<String, Object> params = new HashMap<>();
        CocLibrary.getInstance(activity).Android2Unity(CocUtils.BuildMessage("Brasaria_AD_Closed", params));
    }

    private void sendAdReward() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", 0);
        params.put("msg", "success");
        CocLibrary.getInstance(activity).Android2Unity(CocUtils.BuildMessage("Brasaria_AD_VideoAdCompleted", params));
    }

    private void sendAdShowFailed() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", -1);
        params.put("msg", "failed to show");
        CocLibrary.getInstance(activity).Android2Unity(CocUtils.BuildMessage("Brasaria_AD_ShowFailed", params));
    }
}
