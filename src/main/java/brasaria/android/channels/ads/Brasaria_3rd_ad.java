/*
 * Wraps an AdMob rewarded video behind static entry points that report events to
 * Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener. initAD reads the ad unit id from manifest
 * meta-data and starts AdMob. Once AdMob finishes initializing, it loads the first rewarded ad on
 * the UI thread. initAD also looks up the IronSource advertiser id, which is only logged. The
 * loaded ad is cached in the static rewardedAd field: showVideoAD shows it, and when the ad is
 * dismissed or fails to show, the cache is cleared and a replacement is loaded.
 */
package brasaria.android.channels.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.ironsource.mediationsdk.IronSource;

import java.util.Map;

import brasaria.android.channels.ad.Brasaria_Base_AD;

public class Brasaria_3rd_ad {
	/**
	 * Ad unit id read from the admob_id meta-data entry; both load paths use it.
	 */
	private static String admob_id;
	public static final String Tag = "msg";
	/**
	 * The loaded but not yet shown ad; null means none is ready and a load may start.
	 */
	private static RewardedAd rewardedAd;
	/**
	 * Set by initAD; createAndLoadRewardedAd loads with this Activity, so initAD must have run
	 * first.
	 */
	private static Activity mActivity;
	boolean isLoading;
	/**
	 * Only substituted into the log line when the advertiser id is empty.
	 */
	private static String FALLBACK_USER_ID = "userId";

	public Brasaria_3rd_ad() {
	}

	/** 初始化接口 **/
	public static String initattachBaseContext(Context base) {
		
		// No setup happens here; the method always reports "success", and initApplication does the
		// same.
		return "success";
	}

	/** 初始化接口 **/
	public static String initApplication(Application application) {
		
		return "success";
	}

	/** 初始化广告 **/
	public static String initAD(Activity act) {

		try {
			// GET_META_DATA is needed for metaData to be filled. If the manifest has no meta-data,
			// metaData is null and the lookup throws. The catch then leaves admob_id and mActivity
			// unchanged and starts no SDK.
			ApplicationInfo appInfo = act.getPackageManager().getApplicationInfo(act.getPackageName(), PackageManager.GET_META_DATA);
			admob_id = appInfo.metaData.getString("admob_id");

			Log.i(Tag, "Brasaria_AD_Admob initAD, admob_id == " + admob_id);

			mActivity = act;
			// AdMob is started before the IronSource task, and the first ad load waits on AdMob's
			// completion callback.
			initAdmob(act);
			startIronSourceInitTask(mActivity);
			Log.i(Tag, "Google Mobile Ads SDK Version:" + MobileAds.getVersionString());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "Brasaria_AD_Admob, initAD is fail, e == " + e);
		}

		// Returns "success" even when setup threw; failures show only in the log.
		return "success";
	}

	private static void startIronSourceInitTask(Activity act) {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {

				// Runs off the main thread in doInBackground; onPostExecute only logs the result.
				return IronSource.getAdvertiserId(act);
			}

			@Override
			protected void onPostExecute(String advertisingId) {
				Log.i(Tag, "Brasaria_AD_Admob initAD, advertisingId == " + (TextUtils.isEmpty(advertisingId) ? FALLBACK_USER_ID : advertisingId));
			}
		};
		task.execute();
	}

	private static void initAdmob(Activity act) {
		MobileAds.initialize(act, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
				// Logs each mediation adapter's name, description, latency and state before the
				// first load.
				Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
				for (String adapterClass : statusMap.keySet()) {
					AdapterStatus status = statusMap.get(adapterClass);
					Log.i(Tag, String.format("Adapter name: %s, Description: %s, Latency: %d", adapterClass, status.getDescription(), status.getLatency()));
					Log.i(Tag, "status" + status.getInitializationState());

				}
				// The load is posted to the UI thread of the Activity passed to initAD.
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadRewardedAd(act);
					}
				});
			}
		});
	}

	private static void loadRewardedAd(Activity act) {
		// Skips loading while an ad is already cached, so repeated calls from showVideoAD and the
		// close callbacks don't replace a ready ad.
		if (rewardedAd != null)
			return;

		AdRequest adRequest = new AdRequest.Builder().build();
		RewardedAd.load(act, admob_id, adRequest, new RewardedAdLoadCallback() {
			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				rewardedAd = null;

				Log.i(Tag, "Brasaria_AD_Admob, initAD is fail, adError == " + loadAdError.getCode() + loadAdError.getMessage());

				if (Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener != null) {
					Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener.PreparedFailed();
				}
			}

			@Override
			public void onAdLoaded(RewardedAd rewardedAd) {
				Log.i(Tag, "Brasaria_AD_Admob, rewardedAd" + rewardedAd.getResponseInfo().getAdapterResponses());
				Log.i(Tag, "Brasaria_AD_Admob, rewardedAd" + rewardedAd.getResponseInfo().getMediationAdapterClassName());

				// The class name is needed because the callback parameter shadows the static
				// field.
				Brasaria_3rd_ad.rewardedAd = rewardedAd;

				if (Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener != null) {
					Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener.PreparedSuccess();
				}
			}
		});
	}

	/**广告奖励完成后回调：VideoAdCompleted();
	 * 广告展示失败后回调：ShowFailed();
	 * **/
	public static String showVideoAD(Activity act) {
		try {
			Log.i(Tag, "Brasaria_AD_google, showVideoAD...");

			// With no ad ready, the caller gets ShowFailed at once and a load starts; its result
			// arrives later as PreparedSuccess or PreparedFailed.
			if (rewardedAd == null) {
				if (Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener != null) {
					 Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener.ShowFailed();
				}
				loadRewardedAd(act);
				return "success";
			}

			// The callback is attached before show so that open, failure and close events reach
			// the listener.
			rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
				@Override
				public void onAdShowedFullScreenContent() {

					Log.i(Tag, "onAdShowedFullScreenContent");
					Log.i(Tag, "Brasaria_AD_Admob, onRewardedAdOpened");

					if (Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener != null) {
						Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener.Show();
					}
				}

				@Override
				public void onAdFailedToShowFullScreenContent(AdError adError) {
					Log.i(Tag, "onAdFailedToShowFullScreenContent");

					// The cache must be cleared before loadRewardedAd, since loadRewardedAd
					// returns early while rewardedAd is non-null.
					rewardedAd = null;
					Log.i(Tag, "Brasaria_AD_Admob, onRewardedAdFailedToShow adError adError == " + adError.getCode());

					if (Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener != null) {
						 Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener.ShowFailed();
					}
					loadRewardedAd(act);
				}

				@Override
				public void onAdDismissedFullScreenContent() {
					// Cleared first so that the following loadRewardedAd is not skipped; a shown
					// ad is never shown again.
					rewardedAd = null;

					Log.i(Tag, "onAdDismissedFullScreenContent");
					Log.i(Tag, "Brasaria_AD_Admob, onRewardedAdClosed");

					if (Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener != null) {
						Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener.Closed();
					}
					loadRewardedAd(act);
				}
			});

			rewardedAd.show(act,new OnUserEarnedRewardListener() {
				@Override
				public void onUserEarnedReward(RewardItem rewardItem) {
					Log.i(Tag, "The user earned the reward.");
					 // Amount and type are read but not passed on; the listener only learns that
					 // the reward was earned.
					 int rewardAmount = rewardItem.getAmount();
					 String rewardType = rewardItem.getType();

					Log.i(Tag, "onUserEarnedReward");
					Log.i(Tag, "Brasaria_AD_Admob, onVideoAdCompleted");

					if (Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener != null) {
						Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener.VideoAdCompleted();
					}
				}
			});
		} catch (Exception e) {
			// An exception while showing is only printed, and the method still returns "success".
			e.printStackTrace();
		}

		return "success";
	}

	/** Type_Insert: this plugin has the rewarded video ad only **/
	public static String showSplashAD(Activity act) {
		// Splash requests are served with the rewarded video.
		return showVideoAD(act);
	}

	public static String showVideoAD(Activity act, Map<String, String> obj) {
		// The map argument is ignored.
		return showVideoAD(act);
	}

	/**
	 * Unlike loadRewardedAd, this loads even when an ad is cached and replaces it on success. It
	 * also uses the stored mActivity rather than a passed Activity.
	 */
	public static void createAndLoadRewardedAd() {
		//Create an ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		//Load the rewarded ad.
		RewardedAd.load(mActivity, admob_id,
				adRequest, new RewardedAdLoadCallback() {
					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
						rewardedAd = null;
						Log.i(Tag, "Brasaria_AD_Admob, initAD is fail, adError == " + loadAdError);
						Log.i(Tag, "Brasaria_AD_Admob, initAD is fail, adError == " + loadAdError.getCode() + loadAdError.getMessage());

						if (Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener != null) {
							Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener.PreparedFailed();
						}
					}
					@Override
					public void onAdLoaded(RewardedAd loadedAd) {
						Log.i(Tag, "Brasaria_AD_Admob, rewardedAd" + loadedAd.getResponseInfo().getAdapterResponses());
						Log.i(Tag, "Brasaria_AD_Admob, rewardedAd" + loadedAd.getResponseInfo().getMediationAdapterClassName());

						rewardedAd = loadedAd;

						if (Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener != null) {
							Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener.PreparedSuccess();
						}
					}
		});
	}

	public static void onStart(Activity act) {
		Log.i(Tag, "Brasaria_AD_Admob, onStart...");
	}

	public static void onRestart(Activity act) {
		Log.i(Tag, "Brasaria_AD_Admob, onRestart...");
	}

	public static void onStop(Activity act) {
		Log.i(Tag, "Brasaria_AD_Admob, onStop...");
	}

	public static void onConfigurationChanged(Activity act, Configuration newConfig) {
		Log.i(Tag, "Brasaria_AD_Admob, onConfigurationChanged...");
	}

	public static void onActivityResultBrasariaPay(Activity act, Integer requestCode, Integer resultCode, Intent data) {
		Log.i(Tag, "Brasaria_AD_Admob, onActivityResultBrasariaPay...");
	}

	public static void onDestroy(Activity act) {
		Log.i(Tag, "Brasaria_AD_Admob, onDestroy...");
	}

	public static void onResume(Activity act) {
		// Only resume and pause are forwarded to IronSource; the other lifecycle hooks above just
		// log.
		IronSource.onResume(act);
	}

	public static void onPause(Activity act) {
		IronSource.onPause(act);
	}

}
