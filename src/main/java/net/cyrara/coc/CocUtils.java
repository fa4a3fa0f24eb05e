/*
 * Static helpers for an Android app that hosts a Unity player. Messages to Unity go either through
 * UnityPlayer.UnitySendMessage, found by reflection, or through a registered AndroidCallUnityProxy
 * that runs on its own single thread. BuildMessage and BuildErrorMessage produce the JSON strings
 * those messages carry. The remaining helpers stand alone: version lookup, foreground check,
 * notification and cookie clearing, byte-limited truncation, stream and bitmap reading, and
 * writable storage paths. Several of them catch every exception and log it, returning null or
 * false instead of throwing.
 */
package net.cyrara.coc;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CocUtils {

    public static final int RequestCode_UpdateActivity = 100001;
    /**
     * Cached host activity, filled by getActivity on the first successful reflective lookup and
     * reused after that.
     */
    private static Activity _unityActivity;

    /**
     * Single thread that runs proxy callbacks one at a time in submission order, so proxy messages
     * never run on the caller's thread and never overlap.
     */
    private static ExecutorService androidCallUnityProxyExecutor;
    private static AndroidCallUnityProxy androidCallUnityProxy;

    /**
     * Must be called before CallUnity can use the proxy path. Each call replaces both the proxy
     * and the executor with a new one.
     */
    public static void setAndroidCallUnityProxy(AndroidCallUnityProxy proxy){
        androidCallUnityProxyExecutor = Executors.newSingleThreadExecutor();
        androidCallUnityProxy = proxy;
    }

    /**
     * Reads the versionName of this app's package through CocLibrary.MainActivity. On any failure,
     * such as that activity being null, it logs the exception and returns null.
     */
    public static String getAppVersion() {
        String versionName = null;
        int versionCode = 0;
        try {
            String pkName = CocLibrary.MainActivity.getPackageName();
            versionName = CocLibrary.MainActivity.getPackageManager().getPackageInfo(pkName, 0).versionName;
            versionCode = CocLibrary.MainActivity.getPackageManager().getPackageInfo(pkName, 0).versionCode;
            return versionName;
        } catch (Exception e) {
            Log.e("COC", e.toString());
            return null;
        }
    }

    /**
     * 调用unity方法  PlatformAndroidNativeAgency Android2Unity，或交给已设置的代理
     *
     * @param msg
     */
    public static void CallUnity(String msg,boolean planA) {

        // planA forces the direct UnitySendMessage path. When no proxy is registered, that is the
        // only path, so CallUnity(msg, false) still reaches Unity directly.
        if(planA || androidCallUnityProxy == null){
            CallUnityPlatformAndroidAgency(msg);
        }
        else{
            CallUnityAndroidJavaProxy(msg);
        }
    }

    private static void CallUnityPlatformAndroidAgency(String msg){
        callUnity("PlatformAndroidNativeAgency","Android2Unity",msg);
    }

    private static void CallUnityAndroidJavaProxy(String msg){
        if(androidCallUnityProxy != null){
            // Runs asynchronously: this method returns before the proxy has handled msg.
            androidCallUnityProxyExecutor.execute(()->androidCallUnityProxy.Android2Unity(msg));
        }

    }
    /**
     * Calls UnityPlayer.UnitySendMessage(objName, mothodName, msg) by reflection, so this class
     * compiles without the Unity library. It logs and returns false when the class or method is
     * absent or the call throws.
     */
    private static boolean callUnity(String objName,String mothodName,String msg){
        try {
            Class<?> c = Class.forName("com.unity3d.player.UnityPlayer");
            Method UnitySendMessage = c.getMethod("UnitySendMessage", String.class, String.class, String.class);
            // The receiver argument is ignored because UnitySendMessage is static.
            UnitySendMessage.invoke(c, objName, mothodName, msg);
            return true;
        } catch (Exception e) {
            Log.e("COC", e.toString());
            return false;
        }
    }

    public static Activity getActivity() {
        // Only a non-null result is cached. If the lookup fails or the field is still null, null
        // is returned and the next call tries again.
        if (_unityActivity == null) {
            try {
                Class<?> clas = Class.forName("com.unity3d.player.UnityPlayer");
                Field currentActivityField = clas.getDeclaredField("currentActivity");
                _unityActivity = (Activity)currentActivityField.get(clas);
            } catch (Exception e) {
                Log.e("COC", e.toString());
            }
        }
        return _unityActivity;
    }

    /**
     * 判断程序是否在前台
     * @param context
     * @return
     */
    public static boolean isForeground(Context context) {
        // Stays false for a null context, a null process list, no matching process, or any
        // exception.
        boolean flag = false;

        try {
            // True only when a running process whose name equals the package name has
            // IMPORTANCE_FOREGROUND; processes with any other name are not counted.
            if (context != null) {
                //通过activity拿系统服务
                ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

                //拿到当前的运行进程
                List<RunningAppProcessInfo> list = am.getRunningAppProcesses();

                //判空，防止空指针
                if (list == null) return flag;

                //遍历，判断
                for (RunningAppProcessInfo ra: list) {

                    //是自己程序且在前台
                    if (ra.processName.equals(context.getPackageName())
                            && ra.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        flag = true;
                        break;
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }

    public static void cancelAllNotificatsions(Activity activity) {
        try {
            // Cancels every notification this app has posted; a failure is logged rather than
            // thrown.
            NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancelAll();
        } catch (Exception e) {
            Log.e("COC", e.toString());
        }
    }

    public static void removeAllCookies(Activity activity) {
        // createInstance must run before CookieSyncManager.getInstance() is used in the
        // pre-Lollipop branch below.
        CookieSyncManager.createInstance(activity.getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        CookieManager.getInstance().setAcceptCookie(true);
        cookieManager.removeAllCookie();

        // On API 21 and above, flush writes the cleared cookie store to persistent storage; older
        // releases need CookieSyncManager.sync for the same effect.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            //兼容安卓5.0以下
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Truncates str so that the summed byte counts of its characters, each encoded alone with the
     * platform default charset, stay within length. After taking a character it peeks at the next
     * one and stops if that one no longer fits. Example in UTF-8, length 4, on "a中b": 'a' costs 1,
     * leaving 3; '中' costs 3 and fits, leaving 0; 'b' costs 1 > 0, so "a中" is returned. The first
     * character is taken whenever length is positive, even if it alone is larger; a length of 0 or
     * less gives "".
     */
    public static String subString(String str, int length) {
        StringBuffer stringBuffer = new StringBuffer();
        char[] chars = str.toCharArray();
        int l = length;
        int index = 0;
        while (l > 0 && index < chars.length) {
            char ch = str.charAt(index);
            stringBuffer.append(ch);
            String s = String.valueOf(ch);
            byte[] bytes = s.getBytes();
            l -= bytes.length;
            index++;
            if (index < chars.length) {
                s = String.valueOf(chars[index]);
                bytes = s.getBytes();
                if (bytes.length > l) {//下一个长度大于剩余，跳出
                    break;
                }
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Returns the full printStackTrace text of e, including any causes, as one string.
     */
    public static String getException(Throwable e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        e.printStackTrace(pw);
        pw.flush();
        sw.flush();
        return sw.toString();
    }

    /**
     * Reads to end of stream and then closes inStream, also when a read fails, so the caller must
     * not read it again.
     */
    public static byte[] readStream(InputStream inStream) throws Exception {
        // Copies in 1024-byte chunks until read returns -1; an empty stream yields a zero-length
        // array.
        byte[] buffer = new byte[1024];
        int len = -1;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        try {
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
        } finally {
            inStream.close();
        }
        byte[] data = outStream.toByteArray();
        outStream.close();
        return data;
    }

    /**
     * Returns null for null bytes. bmOptions is optional and, when given, is passed on to
     * decodeByteArray. Undecodable data also gives null, as BitmapFactory returns null in that
     * case.
     */
    public static Bitmap getBitmapFromByte(byte[] temp, BitmapFactory.Options bmOptions) {
        if (temp == null)
            return null;
        else if (bmOptions != null)
            return BitmapFactory.decodeByteArray(temp, 0, temp.length, bmOptions);
        else
            return BitmapFactory.decodeByteArray(temp, 0, temp.length);
    }

    /**
     * Same as the three-argument form with track set to true.
     */
    public static String BuildMessage(String eventName, HashMap<String, Object> event_data) {
        return BuildMessage(eventName, event_data, true);
    }

    /**
     * Serializes, with Gson, a map holding track, event, event_data and sdk_info, where sdk_info
     * is always an empty object. Key order in the output follows HashMap iteration and is not
     * fixed. Example: BuildMessage("X") yields those four keys, with track true and both maps
     * empty.
     */
    public static String BuildMessage(String eventName, HashMap<String, Object> event_data, boolean track) {
        HashMap<String, Object> message = new HashMap<String, Object>();
        HashMap<String, Object> sdk_info = new HashMap<String, Object>();

        message.put("track", track);
        message.put("event", eventName);
        message.put("event_data", event_data);
        message.put("sdk_info", sdk_info);

        return new Gson().toJson(message);
    }

    public static String BuildMessage(String eventName) {
        return BuildMessage(eventName, new HashMap<String, Object>());
    }

    /**
     * Sends des and errMsg as event_data under the event "SDK_ERROR", with track true.
     */
    public static String BuildErrorMessage(String des, String errMsg){
        HashMap<String, Object> eventData = new HashMap<String, Object>();
        eventData.put("des", des);
        eventData.put("errMsg", errMsg);
        return BuildMessage("SDK_ERROR", eventData);
    }

    /**
     * Checks five fixed candidate directories for this package, the external ones first and the
     * internal files directory last. It returns those that exist and are writable, in that order,
     * or an empty array if none qualify. Nothing is created, so a missing directory is simply
     * skipped.
     */
    public static String[] getPersistentDataPath(Activity activity) {
        String packName = activity.getPackageName();
        String path0 = "/storage/sdcard0/Android/data/" + packName + "/files";
        String path1 = "/storage/sdcard1/Android/data/" + packName + "/files";
        String path2 = "/mnt/sdcard/Android/data/" + packName + "/files";
        String path3 = "/storage/emulated/0/Android/data/" + packName + "/files";
        String path4 = "/data/data/" + packName + "/files";

        List<String> paths = new ArrayList<String>();
        paths.add(path0);
        paths.add(path1);
        paths.add(path2);
        paths.add(path3);
        paths.add(path4);

        List<String> existtedPaths = new ArrayList<String>();
        for (String item : paths) {
            File file = new File(item);
            if (!file.exists())
                continue;
            boolean canwrite = file.canWrite();
            if (canwrite)
                existtedPaths.add(item);
        }

        return existtedPaths.toArray(new String[0]);
    }

    public static boolean isHuawei(Activity activity) {
        // Exact match against one fixed package id; any other package name, including a
        // differently suffixed one, gives false.
        return ("com.fingerfun.coc.huawei".equals(activity.getPackageName()));
    }
}
