/* Stand-in for Play in-app update's AppUpdateInfo: a snapshot of the store's update state. */
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateInfo {
    private final int updateAvailability;
    private final int installStatus;

    AppUpdateInfo(int updateAvailability, int installStatus) {
        this.updateAvailability = updateAvailability;
        this.installStatus = installStatus;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public int installStatus() {
        return installStatus;
    }

    /**
     * Only FLEXIBLE can ever be allowed here, while the real store can also allow IMMEDIATE
     * updates.
     */
    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return appUpdateType == AppUpdateType.FLEXIBLE && updateAvailability == UpdateAvailability.UPDATE_AVAILABLE;
    }
}
