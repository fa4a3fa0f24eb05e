/*
 * Drives a Google Play flexible in-app update and reports each stage to the Unity side as CocUtils
 * messages. doAppUpdate or checkAppUpdateStatus must run first: they store the Activity, create
 * the AppUpdateManager and register the install-state listener, and the other methods only act
 * once that manager exists. Availability, progress, completion, cancellation and failure arrive
 * through Play task callbacks and the listener, and each becomes an IN-APP_UPDATE_* message.
 * onResume and onActivityResult react only to events routed in from outside, and install finishes
 * the update once the downloaded message has been sent. All state is static, so one update is
 * tracked per process.
 */
package net.cyrara.update;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.cyrara.coc.CocUtils;

public class UpdateManager {

    private static final String TAG = "COC-UPDATE";

    /**
     * Activity from the latest setup call, used only for the foreground flag of progress and
     * failure messages.
     */
    private static Activity mActivity;

    /**
     * Replaced on every setup call and null until the first one, which makes onResume, install and
     * the listener helpers do nothing.
     */
    private static AppUpdateManager appUpdateManager;

    /**
     * Holds only the most recently created listener, and that is the one
     * unRegistryInstallStateUpdatedListener removes.
     */
    private static InstallStateUpdatedListener installStateUpdatedListener;

    public static void onActivityResult(int requestCode, int resultCode, Intent data){
        // RequestCode_UpdateActivity is the request code startUpdate passes to the flow, so only
        // that flow's results are handled; a declined dialog sends nothing.
        if (requestCode == CocUtils.RequestCode_UpdateActivity) {
            if (resultCode == Activity.RESULT_OK) {
                OnConfirm();
            }
        }
    }

    private static void OnConfirm() {
        // Sent with true as the second argument, rather than the foreground check used for
        // progress and failure messages.
        CocUtils.CallUnity(CocUtils.BuildMessage("IN-APP_UPDATE_CONFIRM", new HashMap<String, Object>()), true);
    }

    public static void onResume() {
        Log.i(TAG, String.format("onResume: "));
        // Re-checks on resume so that a download which finished in the background still sends the
        // downloaded message.
        if (null != appUpdateManager) {
            Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
            appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
                if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    OnUpdateDownLoaded();
                }
            });
        }
    }

    /**
     * 启动更新
     */
    public static void doAppUpdate(Activity activity) {
        try {
            mActivity = activity;
            // The previous manager's listener would keep reporting next to the new one.
            unRegistryInstallStateUpdatedListener();
            // Creates instance of the manager.
            appUpdateManager = AppUpdateManagerFactory.create(activity);

            // Returns a task that you use to check for an update.
            Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

            // Register Listener.
            registryInstallStateUpdatedListener();

            // Checks whether the platform allows the specified type of update.
            appUpdateInfoTask.addOnSuccessListener((AppUpdateInfo appUpdateInfo) -> {
                        Log.i(TAG, "Updated success listener called");
                        // A finished download takes priority over availability, so Unity is told
                        // to install instead of a new flow being started.
                        if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                            Log.i(TAG, "InstallStatus.DOWNLOADED");
                            // After the update is downloaded, notify Unity.
                            OnUpdateDownLoaded();
                        } else {
                            switch (appUpdateInfo.updateAvailability()) {
                                case UpdateAvailability.UPDATE_NOT_AVAILABLE:
                                    Log.i(TAG, "UPDATE_NOT_AVAILABLE");
                                    OnUpdateFail("UPDATE_NOT_AVAILABLE");
                                    break;
                                case UpdateAvailability.UPDATE_AVAILABLE:
                                    Log.i(TAG, "UPDATE_AVAILABLE");
                                    // Request the update.
                                    if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                                        boolean bOk = startUpdate(activity, AppUpdateType.FLEXIBLE, appUpdateInfo);
                                        if (!bOk) {
                                            OnUpdateFail("startUpdate error");
                                        }
                                    } else {
                                        Log.e(TAG, "Flexible update type not allowed");
                                        OnUpdateFail("Flexible update type not allowed");
                                    }
                                    break;
                                // A flow that is already running is treated like an accepted
                                // dialog and sends the same confirm message as RESULT_OK.
                                case UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS:
                                    Log.i(TAG, "DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS");
                                    OnConfirm();
                                    break;
                                default:
                                    OnUpdateFail("UNKNOWN");
                                    Log.i(TAG, "UNKNOWN");
                                    break;
                            }
                        }
                    }
            );
            // A failed info query is reported with the exception text as the failure message.
            appUpdateInfoTask.addOnFailureListener((e) -> {
                        e.printStackTrace();
                        final String err_msg = e.toString();
                        Log.e(TAG, err_msg);
                        OnUpdateFail(err_msg);
                    });
        } catch (Exception e) {
            // A synchronous error during setup goes to Crashlytics and is reported to Unity as a
            // failure.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            OnUpdateFail(e.toString());
        }
    }

    /**
     * 检查google上是否有已下载完毕的更新
     */
    public static void checkAppUpdateStatus(Activity activity) {
        try {
            // Does the same setup as doAppUpdate but only reports an update that is already
            // downloaded; it starts no flow, sends no failure message and only prints errors.
            mActivity = activity;
            // The previous manager's listener would keep reporting next to the new one.
            unRegistryInstallStateUpdatedListener();
            // Creates instance of the manager.
            appUpdateManager = AppUpdateManagerFactory.create(activity);

            // Returns a task that you use to check for an update.
            Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

            // Register Listener.
            registryInstallStateUpdatedListener();

            appUpdateInfoTask.addOnSuccessListener((AppUpdateInfo appUpdateInfo) -> {
                if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    Log.i(TAG, "checkAppUpdateStatus InstallStatus.DOWNLOADED");
                    // After the update is downloaded, notify Unity.
                    OnUpdateDownLoaded();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean startUpdate(Activity activity, int appUpdateType, AppUpdateInfo info) {
        // Returns false instead of throwing, even when no manager exists yet, because the
        // resulting NullPointerException is caught as well.
        Log.i(TAG, "startUpdate");
        boolean bOk = true;
        try {
            appUpdateManager.startUpdateFlowForResult(
                    // Pass the intent that is returned by 'getAppUpdateInfo()'.
                    info,
                    appUpdateType,
                    // The current activity making the update request.
                    activity,
                    // Include a request code to later monitor this update request.
                    CocUtils.RequestCode_UpdateActivity);
        } catch (Exception e) {
            bOk = false;
        }

        return bOk;
    }

    /**
     * Baseline from the previous progress event, shared with test; it is never reset in this
     * class, so it carries over between update attempts.
     */
    private static long installBytesDownloaded = 0;
    private static long installLastRecTime = 0;

    public static void registryInstallStateUpdatedListener() {
        try {
            // A new listener object is created on every call.
            if (appUpdateManager != null) {
                // Create a listener to track request state updates.
                installStateUpdatedListener = state -> {
                    if (state.installStatus() == InstallStatus.DOWNLOADING) {
                        // 下载中
                        final long rec_time = System.currentTimeMillis();
                        final long bytesDownloaded = state.bytesDownloaded();
                        final long totalBytesToDownload = state.totalBytesToDownload();
                        // Events with a zero count are dropped, which also keeps the division
                        // below from using a zero total.
                        if (bytesDownloaded == 0 || totalBytesToDownload == 0) {
                            return;
                        }

                        //下载百分比，保留4位小数
                        final float downloadProgress = new BigDecimal(1.0 * bytesDownloaded / totalBytesToDownload).setScale(4, RoundingMode.HALF_UP).floatValue();
                        //速度，单位：字节/秒
                        long speed = 0;
                        // Speed stays 0 on the first event, which has no earlier count, and when
                        // two events share a millisecond.
                        if (installBytesDownloaded > 0 && rec_time - installLastRecTime > 0) {
                            speed = 1000 * (bytesDownloaded - installBytesDownloaded) / (rec_time - installLastRecTime);
                        }
                        // The baseline moves only after the speed is computed, so the next event
                        // is measured against this one.
                        installLastRecTime = rec_time;
                        installBytesDownloaded = bytesDownloaded;

                        Log.i(TAG, "InstallStateUpdatedListener DOWNLOADING: totalBytesToDownload->" + totalBytesToDownload + ". bytesDownloaded->" + bytesDownloaded + ". speed->" + speed);

                        final HashMap<String, Object> map = new HashMap<>();
                        map.put("bytesDownloaded", bytesDownloaded);
                        map.put("totalBytesToDownload", totalBytesToDownload);
                        map.put("downloadProgress", downloadProgress);
                        map.put("speed", speed);
                        // Progress uses the IN-APP_UPDATE_SUCCESS name and the three-argument
                        // BuildMessage with false, unlike the other messages here.
                        final String message = CocUtils.BuildMessage("IN-APP_UPDATE_SUCCESS", map, false);
                        CocUtils.CallUnity(message, CocUtils.isForeground(mActivity));
                    } else if (state.installStatus() == InstallStatus.DOWNLOADED) {
                        // Finished and cancelled downloads both unregister the listener through
                        // their handlers, so no more progress reaches Unity after either.
                        Log.i(TAG, "InstallStateUpdatedListener DOWNLOADED ");
                        // After the update is downloaded, notify Unity.
                        OnUpdateDownLoaded();
                    } else if(state.installStatus() == InstallStatus.CANCELED) {
                        Log.i(TAG, "InstallStateUpdatedListener CANCELED ");
                        OnUpdateCanceled();
                    } else if (state.installStatus() == InstallStatus.FAILED) {
                        Log.i(TAG, "InstallStateUpdatedListener FAILED ");
                        OnUpdateFail("FAILED");
                    } else{
                        // Other statuses are only logged and send no Unity message.
                        Log.i(TAG, "InstallStateUpdatedListener installStatus:" + state.installStatus());
                    }
                };
                // Before starting an update, register a listener for updates.
                appUpdateManager.registerListener(installStateUpdatedListener);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    // Unregister when the update no longer needs to be monitored.
    public static void unRegistryInstallStateUpdatedListener() {
        // The field is never cleared, so later calls pass the same listener again.
        if (appUpdateManager != null && installStateUpdatedListener != null) {
            appUpdateManager.unregisterListener(installStateUpdatedListener);
        }
    }

    public static void OnUpdateDownLoaded(){
        // Reached from the initial query, onResume, checkAppUpdateStatus and the listener, so
        // Unity may get this message more than once.
        unRegistryInstallStateUpdatedListener();
        CocUtils.CallUnity(CocUtils.BuildMessage("IN-APP_UPDATE_DOWNLOADED", new HashMap<String, Object>()), true);
    }

    public static void OnUpdateCanceled() {
        unRegistryInstallStateUpdatedListener();
        CocUtils.CallUnity(CocUtils.BuildMessage("IN-APP_UPDATE_CANCELED", new HashMap<String, Object>()), true);
    }

    /**
     * 新版本已下载完毕，需要调用安装
     */
    public static void install() {
        // Asks Play to install the downloaded update; without a manager the call is ignored.
        if (appUpdateManager != null) {
            appUpdateManager.completeUpdate();
        }
    }

    private static void OnUpdateFail(String message) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("message", message);
        // The foreground flag reads mActivity, which is null if no setup call has run.
        CocUtils.CallUnity(CocUtils.BuildMessage("IN-APP_UPDATE_FAIL", map), CocUtils.isForeground(mActivity));
    }

    public static void test(){
        // Simulates progress without Play: starting at once and then every 2 seconds, it adds a
        // random 900000 to 1199999 bytes to the shared baseline, measures that against a fixed
        // total and sends the same message as the listener.
        Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(() -> {
            long rec_time = System.currentTimeMillis();
            long downloaded = installBytesDownloaded + new Random().nextInt(300000) + 900000;
            long total = 580613309;
            //下载百分比，保留4位小数
            final float downloadProgress = new BigDecimal(1.0 * downloaded / total).setScale(4, RoundingMode.HALF_UP).floatValue();
            //速度，单位：字节/秒
            long speed = 0;
            if (installBytesDownloaded > 0) {
                speed = 1000*(downloaded-installBytesDownloaded)/(rec_time-installLastRecTime);
            }
            installLastRecTime = rec_time;
            installBytesDownloaded = downloaded;

            Log.i(TAG, "InstallStateUpdatedListener DOWNLOADING: totalBytesToDownload->" + total + ". bytesDownloaded->" + downloaded + ". speed->" + speed);

            final HashMap<String, Object> map = new HashMap<>();
            map.put("bytesDownloaded", downloaded);
            map.put("totalBytesToDownload", total);
            map.put("downloadProgress", downloadProgress);
            map.put("speed", speed);
            final String message = CocUtils.BuildMessage("IN-APP_UPDATE_SUCCESS", map, false);
            CocUtils.CallUnity(message, CocUtils.isForeground(mActivity));

        },0, 2, TimeUnit.SECONDS);
    }


}
