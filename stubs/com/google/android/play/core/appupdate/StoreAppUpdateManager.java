/*
 * Stand-in for the Play store's update service behind AppUpdateManager. The store's version is the
 * system property appupdate.availableVersionCode (absent: no update); an update is offered when it
 * is newer than the installed versionCode. A flexible flow opens the store's confirm screen (an
 * activity the host may answer) and downloads in steps on the main looper, failing at a step that
 * finds no network; completeUpdate installs a downloaded update.
 */
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.ArrayList;
import java.util.List;

final class StoreAppUpdateManager implements AppUpdateManager {
    /**
     * The update size is fixed here at 8 MiB (8 << 20 = 8,388,608 bytes), unlike Google Play,
     * which reports the size of the real update.
     */
    private static final long UPDATE_BYTES = 8L << 20;
    private static final int DOWNLOAD_STEPS = 4;
    // Process-wide, like the store's service: a new manager sees the same download.
    private static int installStatus = InstallStatus.UNKNOWN;
    private static long installedVersionCode = -1;

    private final Context context;
    private final List<InstallStateUpdatedListener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    StoreAppUpdateManager(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public Task<AppUpdateInfo> getAppUpdateInfo() {
        int availability;
        if (installStatus == InstallStatus.PENDING || installStatus == InstallStatus.DOWNLOADING) {
            availability = UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS;
        } else if (storeVersionCode() > installedVersionCode()) {
            availability = UpdateAvailability.UPDATE_AVAILABLE;
        } else {
            availability = UpdateAvailability.UPDATE_NOT_AVAILABLE;
        }
        return Tasks.forResult(new AppUpdateInfo(availability, installStatus));
    }

    @Override
    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unregisterListener(InstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int appUpdateType, Activity activity, int requestCode) {
        if (!info.isUpdateTypeAllowed(appUpdateType)) {
            return false;
        }
        // The download starts whatever the confirm screen answers, unlike Google Play, which
        // downloads only after the user accepts the update.
        activity.startActivityForResult(new Intent("com.google.android.play.core.appupdate.CONFIRM_UPDATE"), requestCode);
        installStatus = InstallStatus.PENDING;
        main.post(() -> {
            report(InstallStatus.PENDING, 0);
            download(1);
        });
        return true;
    }

    private void download(int step) {
        if (((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() == null) {
            installStatus = InstallStatus.FAILED;
            report(installStatus, UPDATE_BYTES * (step - 1) / DOWNLOAD_STEPS);
            return;
        }
        installStatus = step <= DOWNLOAD_STEPS ? InstallStatus.DOWNLOADING : InstallStatus.DOWNLOADED;
        report(installStatus, UPDATE_BYTES * Math.min(step, DOWNLOAD_STEPS) / DOWNLOAD_STEPS);
        if (step <= DOWNLOAD_STEPS) {
            main.post(() -> download(step + 1));
        }
    }

    @Override
    public Task<Void> completeUpdate() {
        if (installStatus != InstallStatus.DOWNLOADED) {
            return Tasks.forException(new IllegalStateException("No downloaded update to install"));
        }
        installStatus = InstallStatus.INSTALLING;
        main.post(() -> {
            report(InstallStatus.INSTALLING, UPDATE_BYTES);
            // Installing here only records the store version as installed, with no restart, unlike
            // Google Play, which installs the update and restarts the app.
            installedVersionCode = storeVersionCode();
            installStatus = InstallStatus.INSTALLED;
            report(InstallStatus.INSTALLED, UPDATE_BYTES);
        });
        return Tasks.forResult(null);
    }

    private long storeVersionCode() {
        String v = System.getProperty("appupdate.availableVersionCode");
        return v == null ? -1 : Long.parseLong(v.trim());
    }

    private long installedVersionCode() {
        if (installedVersionCode >= 0) {
            return installedVersionCode;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private void report(int status, long bytesDownloaded) {
        InstallState state = new InstallState() {
            @Override public int installStatus() { return status; }
            @Override public long bytesDownloaded() { return bytesDownloaded; }
            @Override public long totalBytesToDownload() { return UPDATE_BYTES; }
        };
        for (InstallStateUpdatedListener l : new ArrayList<>(listeners)) {
            l.onStateUpdate(state);
        }
    }
}
