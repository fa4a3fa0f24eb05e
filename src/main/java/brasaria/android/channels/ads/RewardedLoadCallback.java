/*
 * Declares a RewardedAdLoadCallback subclass whose two methods forward load results to the shared
 * Brasaria_Base_AD listener. onRewardedAdLoaded reports PreparedSuccess. onRewardedAdFailedToLoad
 * logs the error with its code and message, then reports PreparedFailed. The outer reference given
 * to the constructor is stored but not read in this class.
 */
package brasaria.android.channels.ads;

import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import brasaria.android.channels.ad.Brasaria_Base_AD;

class RewardedLoadCallback extends RewardedAdLoadCallback {
    final  Brasaria_3rd_ad$2$1 outer;
    RewardedLoadCallback(Brasaria_3rd_ad$2$1 outer)
    {
        super();
        this.outer = outer;
    }
    public void onRewardedAdLoaded()
    {
        if(Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener != null) {
            Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener.PreparedSuccess();
        }
    }

    public void onRewardedAdFailedToLoad(LoadAdError adError)
    {
        Log.e("msg", "Brasaria_AD_Admob, initAD is fail, adError == " + adError);
        Log.e("msg", "Brasaria_AD_Admob, initAD is fail, adError == " + Integer.valueOf(adError.getCode()).toString() + adError.getMessage());

        if(Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener != null) {
            Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener.PreparedFailed();
        }
    }
}
