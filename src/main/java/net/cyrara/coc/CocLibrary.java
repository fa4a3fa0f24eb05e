/*
 * Connects a Unity game to Android services. The game calls the public Sdk* and other methods with
 * JSON or plain strings, and results go back to it as messages built by CocUtils.BuildMessage,
 * sent through Android2Unity or through the listener chosen by GetCallbackListener. One shared
 * instance keeps the current activity in the static MainActivity, which nearly every method uses,
 * so getInstance must be given a live activity before anything else runs. InitSdk comes next: it
 * loads the optional Huawei and OneStore modules by reflection and pushes country, version and
 * advertising ID to the game. Payments, SKU lookups and cached orders go to those modules or to
 * PaymentManager, while image picking, permission results, analytics, AIHelp, ads, updates and
 * device IDs are handled by the remaining methods.
 */
package net.cyrara.coc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.reveny.emulatordetector.plugin.EmulatorDetection;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.aihelp.config.LoginConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.event.Acknowledgment;
import net.aihelp.event.AsyncEventListener;
import net.aihelp.event.EventType;
import net.aihelp.init.AIHelpSupport;
import net.cyrara.cameragallery.CameraGalleryManager;
import net.cyrara.coc.manager.AdManager;
import net.cyrara.coc.manager.AuthManager;
import net.cyrara.coc.manager.PaymentManager;
import net.cyrara.coc.spi.IPlatformAuth;
import net.cyrara.coc.spi.IPlatformPayment;
import net.cyrara.coc.webview.WebViewActivity;
import net.cyrara.order.OrderManager;
import net.cyrara.update.UpdateManager;

import org.json.JSONObject;

/**
 * Apart from the places that call runOnUiThread, public methods run on whatever thread calls them.
 * AsyncTask and AIHelp callbacks arrive on their own threads and go straight to Android2Unity or
 * the listener.
 */
public class CocLibrary {
    public static final String LOG_TAG = "COC_LOG_";

    /**
     * Sent to the game as show_debug_log in the init message, and nothing changes it from "0".
     */
    private String m_showUnityLog = "0";

    /**
     * Holds the advertising ID with its hyphens removed. It is filled in asynchronously by
     * RetrieveAdvertisingId, so it stays empty until that task finishes, and it becomes empty
     * again if the lookup fails.
     */
    public static String AdjustAdid = "";
    public static String GameUid = "";
    public static String SdkUid = "";


    /**
     * getInstance overwrites this on every call, even when the singleton already exists, so the
     * activity passed most recently is the one all later calls use.
     */
    public static Activity MainActivity = null;
    /**
     * Set by SetUnityListener; while it is null, GetCallbackListener falls back to
     * m_Callback2UnityL.
     */
    private CocCallbackListener m_Callback2UnityR = null;

    /**
     * Fallback listener: every SDK event string goes unchanged through Android2Unity,
     * OnSendDataToGame drops its input, and OnGetDataFromGame returns a fixed placeholder string.
     */
    private CocCallbackListener m_Callback2UnityL = new CocCallbackListener() {
        @Override
        public Object OnGetDataFromGame(String obj, String extdata){return "TBD-OnGetDataFromGame";}
        @Override
        public void OnSDKInit(String msg) { CocLibrary.this.Android2Unity(msg);}
        @Override
        public void OnSDKLogin(String msg) { CocLibrary.this.Android2Unity(msg);}
        @Override
        public void OnSendDataToGame(String obj, String extdata){}
        @Override
        public void OnSDKLogout(String msg) { CocLibrary.this.Android2Unity(msg);}
        @Override
        public void OnSDKExitGame(String msg) { CocLibrary.this.Android2Unity(msg);}
        @Override
        public void OnSDKSwitchingAccount(String msg) {CocLibrary.this.Android2Unity(msg);}
        @Override
        public void OnSDKAccountBind(String msg) {CocLibrary.this.Android2Unity(msg);}
        @Override
        public void OnSDKPayment(String msg) {CocLibrary.this.Android2Unity(msg);}

        @Override
        public void callUnity(String msg) {CocLibrary.this.Android2Unity(msg);}
    };
    public static final String EVENT_CLICK_NOTIFICATION = "ClickNotification";

    private HashMap<String, Object> SdkInfo = new HashMap<>();


    /**
     * Created lazily by getInstance under a lock on the class object; the instance holds no
     * activity of its own, because that lives in the static MainActivity.
     */
    private static CocLibrary _cocLibrary = null;

    public static CocLibrary getInstance(Activity activity) {
        MainActivity = activity;

        if (_cocLibrary == null) {
            synchronized (CocLibrary.class) {
                if (_cocLibrary == null) {
                    _cocLibrary = new CocLibrary();
                }
            }
        }

        return _cocLibrary;
    }

    /**
     * Returns the listener from SetUnityListener when there is one, so replacing it redirects
     * every later callback that comes through here. Messages sent straight through Android2Unity
     * never pass through a listener.
     */
    private CocCallbackListener GetCallbackListener() {
        CocCallbackListener l = m_Callback2UnityR;
        if (l == null) {
            Log.i("UnityListener", "Using m_Callback2UnityL");
            l = m_Callback2UnityL;
        }
        return l;
    }

    public void SetUnityListener(CocCallbackListener listener) {
        Log.i("UnityListener", "SetUnityListener OK");
        m_Callback2UnityR = listener;
    }
    /**
     * Optional store modules, loaded by InitSdk through reflection and kept in static fields, so
     * they last as long as the process. They stay null when the classes are absent, and every
     * payment path checks for null before using them.
     */
    private static IPlatformPayment huaweiPaymentProvider = null;
    private static IPlatformAuth huaweiAuthProvider = null;
    private static IPlatformPayment oneStorePaymentProvider = null;

    /**
     * Must run after getInstance has set MainActivity. Each module load has its own try, so a
     * missing class skips only that module, and the outer try catches failures in the steps that
     * follow. The provider fields are checked for null, so a second call loads no module again but
     * does resend country, version, init-success and advertising-ID messages.
     */
    public void InitSdk() {
        Log.i(LOG_TAG, "InitSdk called");
        try {
            // 加载华为支付模块
            try {
                if (huaweiPaymentProvider == null) {
                    Class<?> clazz = Class.forName("net.cyrara.huawei.HuaweiPaymentProvider");
                    // Class.newInstance needs an accessible no-argument constructor; a missing
                    // class, a failed construction or a failed cast lands in the catch below and
                    // leaves the field null.
                    huaweiPaymentProvider = (IPlatformPayment) clazz.newInstance();
                    Log.i(LOG_TAG, "Huawei payment module loaded successfully in InitSdk." + huaweiPaymentProvider);
                }
            } catch (Exception e) {
                Log.i(LOG_TAG, "Huawei payment module not found, safely continuing.");
            }

            // 加载华为登录模块
            try {
                if (huaweiAuthProvider == null) {
                    Class<?> clazz = Class.forName("net.cyrara.huawei.HuaweiAuthProvider");
                    huaweiAuthProvider = (IPlatformAuth) clazz.newInstance();
                    // Registered with AuthManager before init runs. If init throws, the field is
                    // already set, so a later InitSdk will not retry this module.
                    AuthManager.getInstance().setAuthProvider(huaweiAuthProvider);
                    huaweiAuthProvider.init(MainActivity); // 调用初始化
                    Log.i(LOG_TAG, "Huawei auth module loaded and initialized.");
                }
            } catch (Exception e) {
                Log.i(LOG_TAG, "Huawei auth module not found, safely continuing.");
            }

            // 加载 OneStore 支付模块
            try {
                // Loaded only when the running package name equals the OneStore package string,
                // unlike the Huawei modules, which load whenever their classes exist.
                if (oneStorePaymentProvider == null && "com.fingerfun.coc.onestore".equals(MainActivity.getPackageName())) {
                    Class<?> clazz = Class.forName("net.cyrara.onestore.OneStorePaymentProvider");
                    oneStorePaymentProvider = (IPlatformPayment) clazz.newInstance();
                    oneStorePaymentProvider.init(MainActivity); // ensure OneStore manager ready
                    Log.i(LOG_TAG, "OneStore payment module loaded and initialized successfully in InitSdk.");
                }
            } catch (Exception e) {
                Log.i(LOG_TAG, "OneStore payment module not found, safely continuing.");
            }

            // Order of what the game receives: the country code, then the version code, each as a
            // SendDataToGame message, then the init-success message through the listener, and
            // later the advertising ID from a background task.
            RetrieveCountryCode();
            RetrieveVersionCode();
            HashMap<String,Object> rv = new HashMap<>();
            rv.put("show_debug_log", m_showUnityLog);
            String msg = CocUtils.BuildMessage("Brasaria_InitSuccess", rv);
            GetCallbackListener().OnSDKInit(msg);
            RetrieveAdvertisingId();
        } catch (Exception e) {
            Log.e(LOG_TAG, "InitSdk failed", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Only logs its input; no sign-in starts from this method.
     */
    public void SdkLogin(String infoJson) {
        Log.i(LOG_TAG, "SdkLogin called (Deprecated per new requirements). infoJson=" + infoJson);
    }

    public void SdkSetGameInfo(String infoJson) {
        Log.i(LOG_TAG, "SdkSetGameInfo infoJson = " + infoJson);
    }

    public void SdkOpenUserCenter(String infoJson) {
        Log.i(LOG_TAG, "SdkOpenUserCenter (Deprecated)");
    }


    /**
     * Passes the raw JSON string to AuthManager unchanged, and its format is checked there.
     */
    public void SdkBindAccount(String infoJson) {
        Log.i(LOG_TAG, "SdkBindAccount infoJson=" + infoJson);
        AuthManager.getInstance().bindAccount(infoJson);
    }

    public void SdkUnbindAccount(String loginType) {
        Log.i(LOG_TAG, "SdkUnbindAccount infoJson=" + loginType);
        AuthManager.getInstance().unbindAccount(loginType);
    }

    public void SdkSwitchAccount(String gameinfo) {
        Log.i(LOG_TAG, "SdkSwitchAccount infoJson=" + gameinfo);
        AuthManager.getInstance().switchAccount(gameinfo);
    }

    /**
     * No try block here, so malformed JSON, a missing logKey, or a logValue that is not a JSON
     * object throws back to the caller instead of being logged.
     */
    public void SdkSendAnalyticsInfoLog(String data) {
        Log.i(LOG_TAG, "SdkSendAnalyticsInfoLog " + data);

        // Gson parsing into a raw HashMap turns every JSON number into a Double and every nested
        // object into a LinkedTreeMap, which is why the cast below is to LinkedTreeMap.
        HashMap<String, Object> res = new Gson().fromJson(data, HashMap.class);

        String logKey = res.get("logKey").toString();
        HashMap<String, Object> logV = new HashMap<>();
        Iterator iterator = (((LinkedTreeMap)res.get("logValue"))).entrySet().iterator();
        Map.Entry entry;
        while (iterator.hasNext()) {
            try {
                entry = (Map.Entry)iterator.next();
                logV.put(entry.getKey().toString(), entry.getValue());
            } catch (Exception e) {
                Log.e(LOG_TAG, "SdkSendAnalyticsInfoLog " + logKey + " Err-> " + e.toString());
            }
            // Runs even when copying the entry failed, so the parsed map is emptied as it is
            // walked.
            iterator.remove();
        }

        Bundle params = new Bundle();
        // Only scalar types are kept; nested objects, arrays and nulls are dropped without a log
        // line. Because Gson gives Doubles, {"level":5} reaches Firebase as 5.0 through putDouble,
        // and the Integer, Float and Long branches do not fire for values parsed here.
        for (Object item : logV.entrySet()) {
            Map.Entry<String, Object> e = (Map.Entry)item;
            Object v = e.getValue();
            if (v instanceof String) {
                params.putString(e.getKey(), (String)v);
            } else if(v instanceof Integer) {
                params.putInt(e.getKey(), (Integer)v);
            } else if(v instanceof Double) {
                params.putDouble(e.getKey(), (Double)v);
            } else if(v instanceof Float) {
                params.putFloat(e.getKey(), (Float)v);
            } else if(v instanceof Long) {
                params.putLong(e.getKey(), (Long)v);
            } else if(v instanceof Boolean) {
                params.putBoolean(e.getKey(), (Boolean)v);
            }
        }
        // logKey is passed to Firebase Analytics as the event name exactly as given, and Firebase
        // applies its own naming limits.
        FirebaseAnalytics.getInstance(MainActivity).logEvent(logKey, params);
    }

    /**
     * Does the same job as SdkSendAnalyticsInfoLog but parses with org.json, which keeps number
     * types: 5 becomes an Integer, 5000000000 a Long and 1.5 a Double. JSONObject.NULL and nested
     * values are dropped. logID is required but only logged, and any failure is caught and sent to
     * Crashlytics.
     */
    public void SdkSendGameInfoLog(String data) {
        Log.i(LOG_TAG, "SdkSendGameInfoLog " + data);
        try {
            JSONObject jobj = new JSONObject(data);
            String logID = jobj.getString("logID");
            String logKey = jobj.getString("logKey");
            HashMap<String, Object> logV = new HashMap<>();
            JSONObject logValueJson = jobj.getJSONObject("logValue");
            Iterator<String> iterator = logValueJson.keys();
            while (iterator.hasNext()) {
                try {
                    String key = iterator.next();
                    logV.put(key, logValueJson.get(key));
                } catch (Exception e) {
                    Log.e(LOG_TAG, "SdkSendGameInfoLog " + logKey + " Err-> " + e.toString());
                }
                iterator.remove();
            }
            Log.i(LOG_TAG, "SdkSendGameInfoLog2 " + logID + " " + logKey + " " + logV.toString());

            Bundle params = new Bundle();
            for (Object item : logV.entrySet()) {
                Map.Entry<String, Object> e = (Map.Entry)item;
                Object v = e.getValue();
                if (v instanceof String) {
                    params.putString(e.getKey(), (String)v);
                } else if(v instanceof Integer) {
                    params.putInt(e.getKey(), (Integer)v);
                } else if(v instanceof Double) {
                    params.putDouble(e.getKey(), (Double)v);
                } else if(v instanceof Long) {
                    params.putLong(e.getKey(), (Long)v);
                } else if(v instanceof Boolean) {
                    params.putBoolean(e.getKey(), (Boolean)v);
                }
            }

            FirebaseAnalytics.getInstance(MainActivity).logEvent(logKey, params);

        } catch(Exception e) {
            Log.e(LOG_TAG, "SdkSendGameInfoLog error: " + data + " Err-> " +  e.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Only forwards the string to SdkEnterHelpShift.
     */
    public void SdkEnterServiceQuestion(String infoJson) {
        Log.i(LOG_TAG, "SdkEnterServiceQuestion " + infoJson);
        SdkEnterHelpShift(infoJson);
    }

    public void SdkEnterHelpShift(String infoJson) {
        Log.i(LOG_TAG, "SdkEnterHelpShift " + infoJson);
        // The raw string goes straight to AIHelpSupport.show, as it also does in SdkOpenFAQ and
        // SdkOpenAIHelp.
        AIHelpSupport.show(infoJson);
    }

    public void SdkOpenFAQ(String platformInfo) {
        AIHelpSupport.show(platformInfo);
    }

    /**
     * Expects JSON with a required url and an optional removeCookie boolean that defaults to
     * false. A missing url throws into the catch, and an empty url opens nothing.
     */
    public void SdkOpenSpecificWebView(String platformInfo) {
        Log.i(LOG_TAG, "SdkOpenSpecificWebView " + platformInfo);
        try {
            JSONObject obj = new JSONObject(platformInfo);
            String url = obj.getString("url");
            if (!url.isEmpty()) {
                boolean removeCookie = false;
                if (obj.has("removeCookie")) {
                    removeCookie = obj.getBoolean("removeCookie");
                }
                // Cookies are cleared before the web view activity starts, so the page loads
                // without any earlier cookie state.
                if (removeCookie) {
                    CocUtils.removeAllCookies(MainActivity);
                }
                Intent i = new Intent(MainActivity, WebViewActivity.class);
                i.putExtra("url", url);
                MainActivity.startActivity(i);
            }
        } catch (Exception e) {
            Log.e("COC", "SdkOpenSpecificWebView error:", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public  static Uri headUri;
    private static boolean startNewGameFlag = true;
    private static boolean needCropPhoto = true;
    /**
     * Builds a content URI for a file path already on the device and sends it into the crop flow.
     */
    private  void cropImage(String filePath) {
        File mTmpFile = new File(filePath);
        Uri mtakePhotoUri = Uri.fromFile(mTmpFile);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mtakePhotoUri = FileProvider.getUriForFile(MainActivity,
                    MainActivity.getPackageName() + ".provider", mTmpFile);
        }

        cropAndCallBack(mtakePhotoUri);
    }
    /**
     * All work is posted to the UI thread, so the method returns before the camera or gallery
     * opens.
     */
    public void OpenCameraOrGallery(String data) {
        MainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObj = new JSONObject(data);
                    // Both crop and code are required. If either is missing, the exception goes to
                    // the catch and only Crashlytics hears of it, with no message sent to the
                    // game.
                    needCropPhoto = jsonObj.getBoolean("crop");
                    int code= jsonObj.getInt("code");
                    CameraGalleryManager.getInstance().resetPermissionFlag();
                    // These two null checks only log and report to the game; execution still
                    // continues into the code switch below.
                    if(CocLibrary.MainActivity == null){
                        String errMsg="OpenCameraOrGalleryError MainActivity is null"
                                +", MainActivity:"+ MainActivity
                                +"  ----  "
                                +"UnityPlayer.currentActivity:"+ UnityPlayer.currentActivity;
                        Log.e(LOG_TAG, errMsg);
                        CocUtils.CallUnity(CocUtils.BuildErrorMessage("OpenCameraOrGalleryError", "MainActivity null"
                                +" MainActivity:"+ MainActivity
                                +"  ----  "
                                +"UnityPlayer.currentActivity:"+ UnityPlayer.currentActivity), true);
                    }
                    if( UnityPlayer.currentActivity == null){
                        String errMsg="OpenCameraOrGalleryError UnityPlayer.currentActivity is null "
                                +", MainActivity:"+ MainActivity
                                +"  ----  "
                                +"UnityPlayer.currentActivity:"+ UnityPlayer.currentActivity;
                        Log.e(LOG_TAG, errMsg);
                        CocUtils.CallUnity(CocUtils.BuildErrorMessage("OpenCameraOrGalleryError", "UnityPlayer.currentActivity null"
                                +" MainActivity:"+ MainActivity
                                +"  ----  "
                                +"UnityPlayer.currentActivity:"+ UnityPlayer.currentActivity), true);
                    }

                    // code 0 opens the camera, 3 and 4 both crop the existing file at "path", and
                    // any other value, for example 1 or -1, opens the gallery.
                    if(code == 0) {
                        CameraGalleryManager.getInstance().OpenCamera(MainActivity);
                    } else if(code == 3) {
                        cropImage(jsonObj.getString("path"));
                    } else if(code == 4) {
                        cropImage(jsonObj.getString("path"));
                    } else {
                        CameraGalleryManager.getInstance().OpenGallery(MainActivity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(LOG_TAG, "OpenCameraOrGallery Exception:", e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    String errMsg="OpenCameraOrGalleryError"
                            +"  MainActivity:"+ MainActivity
                            +"  ----  "
                            +"UnityPlayer.currentActivity:"+ UnityPlayer.currentActivity;
                    FirebaseCrashlytics.getInstance().recordException(new Throwable(errMsg,e));
                }
            }
        });
    }

    /**
     * Starts a separate logcat process that writes all log levels with timestamps to COC_LOG_.log
     * under the app's external files directory. The process is not waited on, each call starts
     * another one, and data is ignored.
     */
    public  void PrintLog(String data) {
        File externalFilesDir = MainActivity.getApplicationContext().getExternalFilesDir("");
        String logFile = externalFilesDir + File.separator + "COC_LOG_.log";
        System.out.println(logFile);
        String cmd = "logcat -f " + logFile + " -v time *:V";
        Log.d(LOG_TAG, "command: " + cmd);
        try {
            Runtime.getRuntime().exec(cmd);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same SendHeadImgUrl message as a success, but with an empty url plus an exception
     * text, and permissionFlag still true.
     */
    private void SendHeadImgUrlException(String exception){
        try {
            HashMap<String,Object> rv = new HashMap<>();
            rv.put("permissionFlag", true);
            rv.put("url", "");

            rv.put("exception", exception);

            String msg = CocUtils.BuildMessage("SendHeadImgUrl", rv);
            GetCallbackListener().callUnity(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * A null url is sent as an empty string, and permissionFlag is always true here, unlike in
     * SendRequestPermissionsFail.
     */
    private void SendHeadImgUrl(String url) {
        try {
            HashMap<String,Object> rv = new HashMap<>();
            rv.put("permissionFlag", true);
            rv.put("url", url == null?"":url);
            String msg = CocUtils.BuildMessage("SendHeadImgUrl", rv);
            GetCallbackListener().callUnity(msg);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "SendHeadImgUrl Exception", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * showSetting values: 1 for the camera request 1002 when neither the camera nor the storage
     * rationale flag is set; 2 for the storage request 1001 when the storage flag is not set;
     * otherwise 0. For example, a 1002 denial with only the camera flag set still gives 0.
     */
    private void SendRequestPermissionsFail(int requestCode){
        try {
            HashMap<String, Object> rv = new HashMap<>();
            rv.put("url", "");
            rv.put("permissionFlag", false);
            int showSetting = 0;
            if(requestCode == CameraGalleryManager.CAMERA_PERMMISION){
                if(!CameraGalleryManager.shouldShowRequestPermissionRationaleCamera
                        && !CameraGalleryManager.shouldShowRequestPermissionRationaleStorage){
                    showSetting = 1;
                }
            }else if(requestCode == CameraGalleryManager.GALLERY_STOREAGE_PERMISSION){
                if(!CameraGalleryManager.shouldShowRequestPermissionRationaleStorage){
                    showSetting = 2;
                }
            }
            rv.put("showSetting", showSetting);
            String msg = CocUtils.BuildMessage("SendHeadImgUrl", rv);
            GetCallbackListener().callUnity(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Handles only request codes 1001 and 1002; every other code, including the notification
     * request that uses 0, is ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("COC", "onRequestPermissionsResult  requestCode = "+requestCode);
        if(requestCode == CameraGalleryManager.CAMERA_PERMMISION || requestCode == CameraGalleryManager.GALLERY_STOREAGE_PERMISSION){
            // A null or empty grantResults, as happens when the request is interrupted, is treated
            // as a failure and reported.
            if (grantResults != null && grantResults.length > 0) {
                boolean allGranted = true;
                for(int res : grantResults){
                    if(res != PackageManager.PERMISSION_GRANTED){
                        allGranted = false;
                        break;
                    }
                }
                // 全部授予时无需上报失败
                if (allGranted) {
                    return;
                }
            }
            // Runs before the rationale checks. In this file the rationale flags are only ever set
            // to true, and SendRequestPermissionsFail reads them next.
            CameraGalleryManager.getInstance().resetPermissionFlag();
            if(requestCode == CameraGalleryManager.CAMERA_PERMMISION){
                if(ActivityCompat.shouldShowRequestPermissionRationale(MainActivity,
                        "android.permission.CAMERA")){
                    CameraGalleryManager.shouldShowRequestPermissionRationaleCamera = true;

                }
            }
            // The storage rationale is checked for both request codes, while the camera rationale
            // is checked only for 1002.
            if(ActivityCompat.shouldShowRequestPermissionRationale(MainActivity,
                    "android.permission.WRITE_EXTERNAL_STORAGE")){
                CameraGalleryManager.shouldShowRequestPermissionRationaleStorage = true;

            }
            SendRequestPermissionsFail(requestCode);
        }

    }

    /**
     * When StartPhotoCrop returns false, the image is sent uncropped at 360x360 through
     * uploadOriImage, so the game gets a picture either way.
     */
    private void cropAndCallBack(Uri mtakePhotoUri) {
        if(!CameraGalleryManager.getInstance().StartPhotoCrop(MainActivity, mtakePhotoUri)){
            uploadOriImage(mtakePhotoUri);
        }
    }

    /**
     * 不剪裁直接返回图片
     */
    private void uploadOriImage(Uri picUri) {
        // Any failure while reading, scaling or saving is logged and recorded to Crashlytics, and
        // the game gets no message.
        try {
            // For example, a 1440x1080 photo is decoded at a sample size of 4 to about 360x270,
            // JPEG-compressed under roughly 100 KB, and then stretched to exactly 360x360.
            Bitmap bitmap = scaleBitmap(getBitmapFormUri(MainActivity, picUri, 360, 360), 360, 360);
            String url = CameraGalleryManager.getInstance().saveImg(MainActivity, bitmap);
            Log.i("COC", "uploadOriImage "+ picUri.getPath());
            SendHeadImgUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "uploadOriImage Exception", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Stretches to exactly newWidth by newHeight without keeping the aspect ratio. A 360x270 input
     * gets scale factors 1.0 and 1.333 and comes out 360x360. A null input gives null.
     */
    private Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        if (origin == null) {
            return null;
        }
        int height = origin.getHeight();
        int width = origin.getWidth();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        // createBitmap can return the same object when no scaling is needed, so the source is
        // recycled only when a new bitmap was made; otherwise the returned bitmap would be
        // recycled.
        if (!origin.isRecycled() && newBM != origin) {
            origin.recycle();
        }
        return newBM;
    }

    /**
     * 从URI读取图片，按采样率缩小后再进行质量压缩
     */
    public static Bitmap getBitmapFormUri(Activity activity, Uri uri, int width, int height) throws Exception {
        // The first pass decodes only the bounds through inJustDecodeBounds and reads no pixels.
        // That stream is then used up, so a second stream is opened further down for the real
        // decode.
        InputStream input = activity.getContentResolver().openInputStream(uri);
        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;//optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();
        int originalWidth = onlyBoundsOptions.outWidth;
        int originalHeight = onlyBoundsOptions.outHeight;
        // BitmapFactory reports -1 for the size when the stream cannot be decoded as an image, and
        // then null is returned.
        if ((originalWidth == -1) || (originalHeight == -1)){
            return null;
        }

        float hh = height;
        float ww = width;
        //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;//be=1表示不缩放
        // Only the longer side is compared with the target. Landscape 1440x1080 gives be =
        // 1440/360 = 4, and portrait 1080x1440 also gives 4. A square image takes the width
        // branch.
        if (originalWidth >= originalHeight && originalWidth > hh) {//宽度较大时按宽度缩放
            be = (int) (originalWidth / hh);
        } else if (originalWidth < originalHeight && originalHeight > ww) {//高度较大时按高度缩放
            be = (int) (originalHeight / ww);
        }
        if (be <= 0) {
            be = 1;
        }
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = be;//设置缩放比例
        bitmapOptions.inDither = true;//optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        input = MainActivity.getContentResolver().openInputStream(uri);
        // inSampleSize makes the decoder keep one pixel in every be along each side, and
        // BitmapFactory rounds values that are not powers of two down, so 3 acts as 2.
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        if (input != null) {
            input.close();
        }
        return compressImage(bitmap);//再进行质量压缩
    }

    /**
     * 质量压缩方法
     */
    public static Bitmap compressImage(Bitmap image) {
        // Re-encodes as JPEG until the result is at most 100 KB and returns a new bitmap decoded
        // from those bytes; the input bitmap is neither recycled nor returned.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 100;
        // Integer division means the loop stops once the JPEG is at most 103423 bytes. The first
        // pass inside the loop encodes again at quality 100, then 90, 80 and so on.
        while ( baos.toByteArray().length / 1024>100) {  //循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        return BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
    }
    /**
     * Result codes 2001 and 2002 belong to the gallery and camera flows. Any exception, including
     * a decode or save failure, is logged and recorded to Crashlytics, and the game is not told.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The payment providers see every result before the RESULT_OK check, so their own
            // request codes reach them even when the user cancels.
            if (huaweiPaymentProvider != null) {
                huaweiPaymentProvider.onActivityResult(requestCode, resultCode, data);
            }
            if (oneStorePaymentProvider != null) {
                oneStorePaymentProvider.onActivityResult(requestCode, resultCode, data);
            }

            // A cancelled camera, gallery or crop ends here without any message to the game.
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            if (requestCode == CameraGalleryManager.OPEN_PICTURE_CROP) {
                return;
            }
            Uri mtakePhotoUri = null;
            switch (requestCode) {
                case CameraGalleryManager.OPEN_CAMERA: //camera result
                    // The URI is rebuilt for image.jpg instead of being read from data, with the
                    // same API 24 FileProvider split used in cropImage.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mtakePhotoUri = FileProvider.getUriForFile(MainActivity,
                                MainActivity.getPackageName() + ".provider", new File(MainActivity.getFilesDir(), "image.jpg"));
                    } else {
                        mtakePhotoUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                                "image.jpg"));
                    }
                    // Stored in CameraGalleryManager so the picked original is still known to it
                    // after cropping starts.
                    CameraGalleryManager.uriOriFile = mtakePhotoUri;
                    cropAndCallBack(mtakePhotoUri);
                    break;
                case CameraGalleryManager.OPEN_GALLERY: //gallery result
                    // A missing intent or a missing URI ends the gallery case without telling the
                    // game.
                    if (data == null) {
                        break;
                    }
                    mtakePhotoUri = data.getData();
                    if (mtakePhotoUri == null) {
                        break;
                    }
                    CameraGalleryManager.uriOriFile = mtakePhotoUri;
                    cropAndCallBack(mtakePhotoUri);
                    break;
                case CameraGalleryManager.OPEN_PICTURE_CROP: //crop result
                    if (data == null) {
                        break;
                    }

                    if (CameraGalleryManager.uritempFile == null) {
                        String errMsg = CocUtils.BuildErrorMessage("upload_photo_tempFile_null", "");
                        Android2Unity(errMsg);
                        return;
                    }

                    Bitmap scaledBitmap = MediaStore.Images.Media.getBitmap(MainActivity.getContentResolver(), CameraGalleryManager.uritempFile);

                    if (scaledBitmap == null) {
                        InputStream is = MainActivity.getContentResolver().openInputStream(CameraGalleryManager.uritempFile);
                        byte[] mdata = CocUtils.readStream(is);
                        scaledBitmap = CocUtils.getBitmapFromByte(mdata, null);
                    }

                    if (scaledBitmap == null) {
                        String errMsg = CocUtils.BuildErrorMessage("upload_photo_bitmap_fail", CameraGalleryManager.uritempFile.toString());
                        Android2Unity(errMsg);
                        return;
                    }

                    String mFileName = CameraGalleryManager.getInstance().saveImg(MainActivity, scaledBitmap);
                    if (mFileName == null) {
                        String errMsg = CocUtils.BuildErrorMessage("upload_photo_saveImg_fail", CameraGalleryManager.uritempFile.toString());
                        Android2Unity(errMsg);
                        return;
                    }

                    SendHeadImgUrl(mFileName);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "onActivityResult: " + e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Both SKU entry points take a comma-separated ID list; only the product type, in-app or
     * subscription, differs.
     */
    public void SdkSkuDetails(String skusId) {
        queryPlatformSkuDetails(skusId, false);
    }

    public void SdkSubsSkuDetails(String skusId) {
        queryPlatformSkuDetails(skusId, true);
    }

    /**
     * Finishes the activity and then kills the process; infoJson is ignored.
     */
    public void ApplicationQuit(String infoJson){ // ApplicationQuit {不使用参数}
        MainActivity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public HashMap<String, Object> GetSdkInfo() {
        final HashMap<String, Object> sdkInfo = new HashMap();


        return sdkInfo;
    }

    /**
     * Returns the versionCode as decimal text, or "0" when the lookup fails. RetrieveVersionCode
     * and getVersionCode repeat the same lookup but push the value to the game or return it as an
     * int.
     */
    public String GetVersionCode(String infoJson) {
        Log.i(LOG_TAG, "GetVersionCode " + infoJson);
        int versionCode = 0;
        try {
            final String packageName = MainActivity.getPackageName();
            PackageInfo packageInfo = MainActivity.getPackageManager().getPackageInfo(
                    packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            Log.e(LOG_TAG, "GetVersionCode Exception:", e);
        }
        return "" + versionCode;
    }

    private void RetrieveVersionCode() {
        int versionCode = 0;
        try {
            final String packageName = MainActivity.getPackageName();
            PackageInfo packageInfo = MainActivity.getPackageManager().getPackageInfo(
                    packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) { }

        HashMap<String,Object> rv = new HashMap<>();
        rv.put("version_code", "" + versionCode);

        Android2Unity(CocUtils.BuildMessage("SendDataToGame", rv));
    }

    /**
     * Only restarts the asynchronous advertising-ID lookup, which sends its own SendDataToGame
     * message when done.
     */
    public void RetrieveDeviceInfoAsync() {
        RetrieveAdvertisingId();
    }

    public int getVersionCode() {
        try {
            final String packageName = MainActivity.getPackageName();
            PackageInfo packageInfo = MainActivity.getPackageManager().getPackageInfo(
                    packageName, 0);
            return packageInfo.versionCode;

        } catch (Exception e) {
            Log.e("COC", e.toString());
        }
        return 0;
    }

    /**
     * Reads a string entry from the application's manifest meta-data. A key that is absent gives
     * null, not an empty string; the empty string is returned only when the package lookup fails.
     */
    public String getMetadata(String name) {
        try {
            String packageName = MainActivity.getPackageName();
            ApplicationInfo info = MainActivity.getPackageManager().getApplicationInfo(
                    packageName, PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            return bundle.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return "";
    }

    /**
     * Sends the region of the current locale, for example "US" for en_US. A locale with only a
     * language gives an empty string, and that empty value is still sent.
     */
    private void RetrieveCountryCode() {
        String country_code = "";
        Locale currentLocale = MainActivity.getResources().getConfiguration().locale;
        country_code = currentLocale.getCountry();
        Log.i("COC", "RetrieveCountryCode RET="+country_code);

        HashMap<String,Object> rv = new HashMap<>();
        rv.put("country_code", country_code);

        Android2Unity(CocUtils.BuildMessage("SendDataToGame", rv));
    }

    /**
     * Gives the same region code as RetrieveCountryCode but returns it directly, with the text
     * "NULL" on any exception.
     */
    public String GetCountryCode(String infoJson){
        try {
            Locale currentLocale = MainActivity.getResources().getConfiguration().locale;
            return currentLocale.getCountry();
        } catch (Exception e) {
        }
        return "NULL";
    }

    /**
     * The task holds no reference of its own and reads the static MainActivity.
     */
    @SuppressLint("StaticFieldLeak")
    private void RetrieveAdvertisingId() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    // getAdvertisingIdInfo blocks and must not run on the main thread, so it runs
                    // in doInBackground. Any failure gives an empty string.
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(MainActivity);
                    return adInfo.getId();
                } catch (Exception e) {
                    // Google Play services may be unavailable or there was a problem communicating with it
                }
                return "";
            }

            @Override
            protected void onPostExecute(String adId) {
                // onPostExecute runs on the main thread. An ID such as "ab-cd-ef" is stored as
                // "abcdef" in AdjustAdid, while the game receives it with hyphens, or as an empty
                // string on failure.
                if (adId != null && adId.contains("-")) {
                    CocLibrary.AdjustAdid = adId.replace("-", "");
                } else {
                    CocLibrary.AdjustAdid = adId;
                }

                HashMap<String,Object> rv = new HashMap<>();
                rv.put("advertising_id", adId);

                Android2Unity(CocUtils.BuildMessage("SendDataToGame", rv));
            }
        }.execute();
    }

    ////////////////////////////// Common

    public void Android2Unity(String msg) {
        Log.i(LOG_TAG, "Android2Unity message=" + msg);

        // Every direct message to the game passes through here, together with the foreground state
        // of MainActivity as CocUtils.isForeground reports it; CocUtils.CallUnity decides what
        // that flag changes.
        CocUtils.CallUnity(msg, CocUtils.isForeground(MainActivity));
    }

    public boolean Unity2Android(String msg) {
        // Only logs the message and always returns true.
        Log.i(LOG_TAG, "Unity2Android message=" + msg);
        return true;
    }

    public String IsUseBrasariaSdk(String v) { //IsUseBrasariaSdk (不使用参数
        return "false";
    }

    ////////////////////////////// Payment
    public void SdkPay(String platformInfo) {
        // The platform value "huawei" must match exactly, "onestore" is matched ignoring case, and
        // any other value goes to Google Play. A missing platform key or bad JSON is caught and
        // recorded.
        try {
            JSONObject jobj = new JSONObject(platformInfo);
            String platformStr = jobj.getString("platform");
            if ("huawei".equals(platformStr)) {
                PayHuawei(jobj);
            } else if ("onestore".equalsIgnoreCase(platformStr)) {
                PayOneStore(jobj);
            } else {
                PayGooglePlay(jobj);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "SdkPay Exception:", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void PayGooglePlay(JSONObject jobj) {
        // optString returns "" for a missing key, so the payload falls back in this order:
        // extend_params, then extra, then cpOrderId, then other_ssid. For example,
        // {"extra":"A","cpOrderId":"B"} sends "A".
        String item = jobj.optString("prop_id");
        String payload = jobj.optString("extend_params");
        if (payload == null || payload.isEmpty()) {
            payload = jobj.optString("extra");
        }
        if (payload == null || payload.isEmpty()) {
            payload = jobj.optString("cpOrderId");
        }
        if (payload == null || payload.isEmpty()) {
            payload = jobj.optString("other_ssid");
        }
        // Only type 1 means a subscription; a missing or any other type is bought as an in-app
        // product.
        int type = jobj.optInt("type", 0);
        String billingType = type == 1 ? "subs" : "inapp";
        PaymentManager.getInstance().purchase(item, payload, billingType);
    }

    /**
     * With the Huawei module absent, the game gets a payment-fail message with code -1 instead of
     * a purchase flow.
     */
    private void PayHuawei(JSONObject jobj) {
        if (huaweiPaymentProvider != null) {
            huaweiPaymentProvider.pay(MainActivity, jobj.toString());
        } else {
            Log.w(LOG_TAG, "Cannot start Huawei payment, module is not loaded.");
            HashMap<String,Object> rv = new HashMap<>();
            rv.put("code", -1);
            rv.put("msg", "huawei module not found");
            Android2Unity(CocUtils.BuildMessage("Brasaria_PaymentFail", rv));
        }
    }

    /**
     * With the OneStore module absent, the game gets the same kind of fail message, code -1, as
     * PayHuawei sends.
     */
    private void PayOneStore(JSONObject jobj) {
        if (oneStorePaymentProvider != null) {
            oneStorePaymentProvider.pay(MainActivity, jobj.toString());
        } else {
            Log.e(LOG_TAG, "oneStore module not found");
            HashMap<String,Object> rv = new HashMap<>();
            rv.put("code", -1);
            rv.put("msg", "oneStore module not found");
            Android2Unity(CocUtils.BuildMessage("Brasaria_PaymentFail", rv));
        }
    }

    /**
     * Takes a bare platform name, not JSON. When a Huawei or OneStore provider handles the query
     * it returns early. When that provider is absent, only QueryCacheOrder runs. Any other name
     * queries PaymentManager and then QueryCacheOrder as well.
     */
    public void SdkPayQuery(String platformInfo) {
        if ("huawei".equals(platformInfo)) {
            if (huaweiPaymentProvider != null) {
                huaweiPaymentProvider.queryPendingPurchases(MainActivity);
                return;
            }
        } else if ("onestore".equalsIgnoreCase(platformInfo)) {
            if (oneStorePaymentProvider != null) {
                oneStorePaymentProvider.queryPendingPurchases(MainActivity);
                return;
            }
        } else {
            PaymentManager.getInstance().queryPendingPurchases();
        }
        QueryCacheOrder("");
    }

    public void SdkStartNewGame(String v) {
        Log.i(LOG_TAG, "SdkStartNewGame " + v);
    }

    /**
     * The lookup runs inside OrderManager.executeCustomLogic. An empty order list sends nothing,
     * so the game gets no reply at all when there are no cached orders.
     */
    public void QueryCacheOrder(String v) { //QueryCacheOrder{ 不使用参数 }
        try {
            OrderManager.getInstance().executeCustomLogic(() -> {
                List<Map<String, Object>> queryOrderList = OrderManager.getOrderList();
                if (queryOrderList.size() > 0) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("orders", queryOrderList);

                    String msg = CocUtils.BuildMessage("QueryCacheOrder", map);
                    GetCallbackListener().OnSDKPayment(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "QueryCacheOrder Exception: " + e.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Returns the same {"orders":[...]} shape as QueryCacheOrder, serialized with Gson, or an
     * empty string when there are no orders or the lookup fails.
     */
    public String QueryCacheOrderSync(String v) {
        String orderData = "";
        try {
            List<Map<String, Object>> queryOrderList = OrderManager.getOrderList();
            if (queryOrderList.size() > 0) {
                Map<String, Object> queryOrderData = new HashMap<>();
                queryOrderData.put("orders", queryOrderList);

                Gson gson = new Gson();
                orderData =  gson.toJson(queryOrderData);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "QueryCacheOrderSync Exception: " + e.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return orderData;
    }

    /**
     * The product ID is productId, falling back to propId. The order ID is extra, falling back to
     * extend_params, which is the reverse of PayGooglePlay, where extend_params is tried first.
     * Missing keys become empty strings.
     */
    public void DeleteCacheOrder(String v) { //DeleteCacheOrder {json数据: {}}
        Log.i(LOG_TAG, "DeleteCacheOrder: " + v);
        try {
            JSONObject jobj = new JSONObject(v);
            String product_id = "";
            product_id = jobj.optString("productId");
            if (product_id == null || product_id.isEmpty()) {
                product_id = jobj.optString("propId");
            }

            String cpOrderId = "";
            cpOrderId = jobj.optString("extra");
            if (cpOrderId == null || cpOrderId.isEmpty()) {
                cpOrderId = jobj.optString("extend_params");
            }

            OrderManager.getInstance().deleteOrder(product_id, cpOrderId);
        } catch(Exception e) {
            Log.e(LOG_TAG, "DeleteCacheOrder Exception: " + e.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void OpenAppSettings(String v) {
        Log.i(LOG_TAG, "OpenAppSettings");
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // FLAG_ACTIVITY_NEW_TASK opens the system settings page as its own task, separate from
            // the game's.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.fromParts("package", MainActivity.getPackageName(), null);
            intent.setData(uri);
            MainActivity.startActivity(intent);
        } catch (Exception e) {
            Log.e(LOG_TAG, "OpenAppSettings Exception: " + e.toString());
        }
    }
    //////////////////////////// Payment end

    /**
     * 加载广告
     */
    public void SdkLoadAD(String jsonStr) {
        // Runs on the calling thread, while SdkShowAD posts its work to the UI thread.
        AdManager.getInstance().loadRewardVideo(jsonStr);
    }

    /**
     * 展示广告
     */
    public void SdkShowAD(String jsonStr) {
        MainActivity.runOnUiThread(() -> AdManager.getInstance().showRewardVideo(jsonStr));
    }

    /**
     * 检测更新
     * @param jsonStr "1" 检测更新，其他值 调起更新
     */
    public void SdkCheckAppUpdate(String jsonStr) {
        MainActivity.runOnUiThread(() -> {
            if ("1".equals(jsonStr)) {
                UpdateManager.checkAppUpdateStatus(MainActivity);
            } else {
                UpdateManager.doAppUpdate(MainActivity);
            }
        });
    }

    /**
     * 安装更新
     */
    public void SdkInstallAppUpdate(String jsonStr) {
        Log.i(LOG_TAG, "SdkInstallAppUpdate");
        // install is posted to the UI thread like the other update calls; jsonStr is only logged.
        MainActivity.runOnUiThread(() -> UpdateManager.install());
    }

    public void SdkGetHuaweiPushToken(String jsonStr) {
        try {
            // Looked up by reflection so that builds without the push class still run; a missing
            // class or method is only logged. getToken is a static method taking an Activity,
            // hence the null receiver.
            Class<?> pushUtil = Class.forName("net.cyrara.huawei.push.PushUtil");
            Method tokenMethod = pushUtil.getMethod("getToken", Activity.class);
            tokenMethod.invoke(null, MainActivity);
        } catch (Exception e) {
            Log.e("COC", e.getMessage(), e);
        }
    }

    public void SdkRequestNotificationPermission(String jsonStr) {
        try {
            // From API 33, notifications need a runtime permission, requested with request code 0,
            // which onRequestPermissionsResult ignores. From API 26 up to 32, a default-importance
            // channel with ID "-1" is created instead. Below 26, nothing happens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ActivityCompat.checkSelfPermission(MainActivity, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                    MainActivity.requestPermissions(new String[] {"android.permission.POST_NOTIFICATIONS"}, 0);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) MainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel channel = new NotificationChannel("-1", "create", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    /////// aihelp start ////////

    public void SdkLoginByToken(String infoJson) {
        Log.i(LOG_TAG, "SdkLoginByToken: " + infoJson);
    }

    /**
     * domain, appId and lang are all required; a missing one is caught and recorded before
     * initialize is called. The result reaches the game later through the INITIALIZATION listener.
     */
    public void SdkInitAIHelp(String infoJson) {
        Log.i(LOG_TAG, "SdkInitAIHelp: " + infoJson);
        try {
            JSONObject jobj = new JSONObject(infoJson);
            String domain = jobj.getString("domain");
            String appId = jobj.getString("appId");
            String lang = jobj.getString("lang");

            AIHelpSupport.initialize(MainActivity, domain, appId, lang);
            AIHelpSupport.registerAsyncEventListener(EventType.INITIALIZATION, new AsyncEventListener() {
                @Override
                public void onAsyncEventReceived(String data, Acknowledgment acknowledgment) {
                    try {
                        JSONObject jo = new JSONObject(data);
                        // A missing isSuccess counts as failure, and a missing message is sent as
                        // "Unknown error".
                        if (jo.optBoolean("isSuccess", false)) {
                            CocLibrary.this.Android2Unity(CocUtils.BuildMessage("AIHELP_INIT_SUCCESS"));
                        } else {
                            HashMap<String,Object> args = new HashMap<>();
                            args.put("msg", jo.optString("message", "Unknown error"));
                            CocLibrary.this.Android2Unity(CocUtils.BuildMessage("AIHELP_INIT_FAIL", args));
                        }
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "AIHelp init callback parse error", e);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(LOG_TAG, "SdkInitAIHelp error: " + e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * userId, userName, serverId and userTags must be strings and customData a JSON object; any
     * missing field aborts the login and is recorded to Crashlytics.
     */
    public void SDKSetAIHelpUserInfo(String infoJson) {
        try {
            JSONObject jobj = new JSONObject(infoJson);
            String userId = jobj.getString("userId");
            String userName = jobj.getString("userName");
            String serverId = jobj.getString("serverId");
            String userTags = jobj.getString("userTags");
            JSONObject customData = jobj.getJSONObject("customData");
            UserConfig config = new UserConfig.Builder()
                    .setUserName(userName)
                    .setServerId(serverId)
                    .setUserTags(userTags)
                    .setCustomData(customData.toString())
                    .build();
            AIHelpSupport.login(new LoginConfig.Builder()
                    .setUserId(userId)
                    .setUserConfig(config)
                    .build());
        } catch (Exception e) {
            Log.e(LOG_TAG, "SDKSetAIHelpUserInfo error: " + e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void SdkOpenAIHelp(String infoJson) {
        AIHelpSupport.show(infoJson);
    }

    /**
     * The old MESSAGE_ARRIVAL listener is removed first, so calling this again does not stack
     * listeners that would each send a count to the game.
     */
    public void SdkStartAIHelpUnreadMessageCountPolling(String infoJson) {
        AIHelpSupport.unregisterAsyncEventListener(EventType.MESSAGE_ARRIVAL);
        AIHelpSupport.registerAsyncEventListener(EventType.MESSAGE_ARRIVAL, new AsyncEventListener() {
            @Override
            public void onAsyncEventReceived(String data, Acknowledgment acknowledgment) {
                try {
                    JSONObject jo = new JSONObject(data);
                    int msgCount = jo.optInt("msgCount", 0);
                    HashMap<String,Object> args = new HashMap<>();
                    args.put("count", msgCount);
                    // A missing msgCount is sent as 0, so the game gets a count message every time
                    // the event fires.
                    GetCallbackListener().callUnity(CocUtils.BuildMessage("AIHELP_MessageCountArrived", args));
                } catch (Exception e) {
                    Log.e(LOG_TAG, "AIHelp unread message callback parse error", e);
                }
            }
        });
        // Asks AIHelp for the current unread count; the answer arrives through the listener
        // registered just above.
        AIHelpSupport.fetchUnreadMessageCount();
    }

    public void SDKSetHelpshiftUserInfo(String infoJson) {
    }

    public void SdkOpenFAQSection(String faqId) {
    }

    public void SdkOpenSingleFAQ(String faqId) {
    }

    public void SdkStopAIHelpUnreadMessageCountPolling(String a) {
        Log.i(LOG_TAG, "SdkStopAIHelpUnreadMessageCountPolling called");
        // Removes only the listener; counts requested earlier that are still pending will have no
        // listener to reach.
        AIHelpSupport.unregisterAsyncEventListener(EventType.MESSAGE_ARRIVAL);
    }

    public String SdkGetPluginLayOutStr(String a) {return "";}
    /**
     * Always returns "1", whatever the argument.
     */
    public String SdkCheckProtocolSwitch(String a) {return "1";}
    /**
     * isDetected runs the checks first, and getResult is then reformatted: "- Detected A\n-
     * Detected B" becomes "A;B". An exception returns an empty string.
     */
    public String SdkIsEmulator(String a){
        try {
            EmulatorDetection emulatorDetection = new EmulatorDetection();
            emulatorDetection.isDetected();
            return emulatorDetection.getResult().replaceAll("- Detected ", "").replaceAll("\n", ";");
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return "";
    }

    /**
     * Returns a UUID string by one of three paths: derived from ANDROID_ID when it is usable, a
     * random UUID stored in preferences when ANDROID_ID is null, empty or the fixed value in the
     * check, or a fresh random UUID that is never stored when an exception occurs. Only the last
     * path changes from call to call.
     */
    public String getDeviceUdId() {
        try {
            String androidId = Settings.Secure.getString(
                    MainActivity.getContentResolver(),
                    Settings.Secure.ANDROID_ID
            );

            // Some rooted / emulator / broken OEM devices return null, empty, or static known IDs
            if (androidId == null ||
                    androidId.isEmpty() ||
                    "9774d56d682e549c".equals(androidId)) {
                // Fallback: generate once per app and persist it
                SharedPreferences prefs =
                        MainActivity.getSharedPreferences("coc_prefs", Context.MODE_PRIVATE);
                // The first fallback call saves a random UUID under device_udid in coc_prefs, and
                // later calls return that same value until the app's data is cleared.
                String cached = prefs.getString("device_udid", "");
                if (cached.isEmpty()) {
                    cached = UUID.randomUUID().toString();
                    prefs.edit().putString("device_udid", cached).apply();
                }
                return cached;
            }

            // Convert raw ANDROID_ID into a stable UUID
            UUID uuid = UUID.nameUUIDFromBytes(
                    androidId.getBytes("UTF-8")
            );

            // nameUUIDFromBytes builds an MD5-based UUID, so the same ANDROID_ID always yields the
            // same string.
            return uuid.toString();

        } catch (Exception e) {

            // Fallback: random UUID
            return UUID.randomUUID().toString();
        }
    }

    /**
     * The store is chosen by the package name plus a loaded provider, not by a platform field as
     * in SdkPay. A Huawei package whose module failed to load falls through to PaymentManager. An
     * empty ID list answers "[]" at once without any store query.
     */
    private void queryPlatformSkuDetails(String skusId, boolean subs) {
        List<String> skuList = parseSkuList(skusId);
        if (skuList.isEmpty()) {
            SendSkuDetailsToUnity("[]", subs);
            return;
        }

        if (isOneStorePackage() && oneStorePaymentProvider != null) {
            oneStorePaymentProvider.queryProductDetails(MainActivity, skuList, subs);
            return;
        }

        if (isHuaweiPackage() && huaweiPaymentProvider != null) {
            huaweiPaymentProvider.queryProductDetails(MainActivity, skuList, subs);
            return;
        }

        PaymentManager.getInstance().queryProducts(skuList, subs ? "subs" : "inapp");
    }

    /**
     * Splits on commas, trims each part and drops empty ones, so " a, ,b " gives [a, b], while
     * null or empty input gives an empty list.
     */
    private List<String> parseSkuList(String skusId) {
        List<String> skuList = new ArrayList<>();
        if (skusId == null || skusId.isEmpty()) {
            return skuList;
        }

        for (String sku : Arrays.asList(skusId.split(","))) {
            if (sku == null) {
                continue;
            }
            String trimmed = sku.trim();
            if (!trimmed.isEmpty()) {
                skuList.add(trimmed);
            }
        }
        return skuList;
    }

    /**
     * False when MainActivity is null, so the store checks never throw before getInstance has run.
     */
    private boolean isHuaweiPackage() {
        return MainActivity != null && "com.fingerfun.coc.huawei".equals(MainActivity.getPackageName());
    }

    private boolean isOneStorePackage() {
        return MainActivity != null && "com.fingerfun.coc.onestore".equals(MainActivity.getPackageName());
    }

    /**
     * Public so that results can be sent to the game as SubsSkuDetails or SkuDetails, depending on
     * subs; a null detail string is sent as "[]".
     */
    public void SendSkuDetailsToUnity(String skusDetails, boolean subs) {
        HashMap<String,Object> rv = new HashMap<>();
        rv.put("details", skusDetails == null ? "[]" : skusDetails);
        Android2Unity(CocUtils.BuildMessage(subs ? "SubsSkuDetails" : "SkuDetails", rv));
    }
}
