/*
 * Starts the AppsFlyer SDK only when init_appsFlyer is called, not in onCreate. It reads the dev
 * key and a debug flag from the manifest meta-data, registers the conversionListener field with
 * init, passes the device ANDROID_ID to the SDK, then calls start with a listener that only logs
 * the outcome. It then reads the SDK's UID and, if it is non-empty, saves it in the private
 * preferences file "appsFlyerUID" under a key of the same name. The conversion listener only
 * writes conversion, attribution and deep-link data to the log and changes no state.
 */
package brasaria.android.channels.appsFlyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.Map;

/**
 * apps flyer的全局上下文
 */
public class Brasaria_AppsFlyer_GlobalApplication extends Application {
    private static final String LogTag = "Brasaria_AppsFlyer";
    @Override
    public void onCreate() {
        // Nothing is set up here; tracking begins only when init_appsFlyer is called with a
        // Context.
        super.onCreate();
    }

    public void init_appsFlyer(final Context mContext) {
        ApplicationInfo Info = null;
        try {
            PackageManager packageManager = mContext.getPackageManager();
            // GET_META_DATA is required for Info.metaData to be filled from the manifest; without
            // the flag that Bundle is not loaded.
            Info = packageManager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        Log.i("info" ," Brasaria_AppsFlyer_GlobalApplication init start");
        String appsflyer_key = Info.metaData.getString("appsflyer_key");
        // A missing appsflyer_debug entry falls back to false, so SDK debug logging stays off
        // unless the manifest turns it on.
        boolean appsflyer_debug = Info.metaData.getBoolean("appsflyer_debug", false);
        Log.i("info", " Brasaria_AppsFlyer_GlobalApplication appsflyer_key :" + appsflyer_key + "  appsflyer_debug:" + appsflyer_debug);

        final AppsFlyerLib appsflyer = AppsFlyerLib.getInstance();
        if(appsflyer_debug) {
            appsflyer.setDebugLog(true);
        }

        // init has to come before start. The conversionListener field is already assigned at this
        // point because instance field initialisers run when the object is constructed.
        appsflyer.init(appsflyer_key, conversionListener, mContext);
        // A failure while reading or passing ANDROID_ID only prints a stack trace, and start still
        // runs.
        try {
            // 获取设备唯一ID
            String uniDeviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            Log.i("info", "Brasaria_AppsFlyer_GlobalApplication  uniDeviceId = " + uniDeviceId);
            AppsFlyerLib.getInstance().setAndroidIdData(uniDeviceId);
        }catch(Exception e) {
            e.printStackTrace();
        }
        // start reports its result through this listener. Both callbacks only log, so a failed
        // launch event does not stop the UID from being read and stored below.
        appsflyer.start(mContext, appsflyer_key, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Log.i(LogTag, "onSuccess");
            }

            @Override
            public void onError(int i, String s) {
                Log.i(LogTag, "Launch failed to be sent:\n" +
                        "Error code: " + i + "\n"
                        + "Error description: " + s);
            }
        });

        //apps flyer 生成的uid
        Log.i("info", " Brasaria_AppsFlyer_GlobalApplication onFinishedSessionTrackingSucceeded ");
        String appsFlyerUID = appsflyer.getAppsFlyerUID(mContext);
        Log.i("info", "Brasaria_AppsFlyer_GlobalApplication  Init appsFlyerUID = " + appsFlyerUID);

        // A null or empty UID is not written, which keeps any value stored by an earlier run.
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        if(!TextUtils.isEmpty(appsFlyerUID)) {
            SharedPreferences SPAppsFlyer = mContext.getSharedPreferences("appsFlyerUID", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit =  SPAppsFlyer.edit();
            edit.putString("appsFlyerUID", appsFlyerUID);
            edit.commit();
        }
        Log.i("info" ," Brasaria_AppsFlyer_GlobalApplication init end");
    }

    //apps flyer的深度链接回调
    private AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
        public void onConversionDataSuccess(Map<String, Object> conversionData) {
        }

        public void onConversionDataFail(String errorMessage) {
            Log.i(LogTag, "error getting conversion data: " + errorMessage);
        }

        public void onAppOpenAttribution(Map<String, String> attributionData) {
            Log.i(LogTag, "onAppOpenAttribution: This is fake call.");
            /* Check if this deep link is deferred.
            * If isDeferred is true then attributionData will have media source: "is_first_launch" : true
            */
            for (String attrName : attributionData.keySet()) {
                String deepLinkAttrStr = attrName + " = " + attributionData.get(attrName);
                Log.i(LogTag, "Deeplink attribute: " + deepLinkAttrStr);
            }

            // The absence of the is_first_launch key is read as a direct deep link rather than a
            // deferred one. In either case the attributes and deep_link_value are logged.
            if (!attributionData.containsKey("is_first_launch")) {
                Log.i(LogTag, "onAppOpenAttribution: This is NOT deferred deep linking");
            }

            for (String attrName : attributionData.keySet()) {
                String deepLinkAttrStr = attrName + " = " + attributionData.get(attrName);
                Log.i(LogTag, "Deeplink attribute: " + deepLinkAttrStr);
            }
            Log.i(LogTag, "onAppOpenAttribution: Deep linking into " + attributionData.get("deep_link_value"));

        }

        public void onAttributionFailure(String errorMessage) {
            Log.i(LogTag, "error onAttributionFailure : " + errorMessage);
        }
    };
}
