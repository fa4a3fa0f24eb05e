/*
 * Checks the device calls: a stable device id, the emulator findings, the app settings screen, the
 * notification permission request, quitting, the log file and the Huawei token. Calls that return
 * a value show it after "returned: " in the transcript, and exceptions show after "threw: ".
 */
package net.cyrara.coc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    @Rule
    public final UnityHost host = new UnityHost();

    @Test
    public void deviceUdIdIsStable() throws Exception {
        CocLibrary library = CocLibrary.getInstance(host.activity);
        // The id is the same on repeated calls, even after ANDROID_ID is set to this value.
        assertEquals(library.getDeviceUdId(), library.getDeviceUdId());
        Settings.Secure.putString(host.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals(library.getDeviceUdId(), library.getDeviceUdId());
        Settings.Secure.putString(host.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        // For an ANDROID_ID of "a1b2", the id is the name-based UUID of that string's UTF-8 bytes.
        assertEquals(UUID.nameUUIDFromBytes("a1b2".getBytes("UTF-8")).toString(), library.getDeviceUdId());
    }

    @Test
    public void isEmulatorListsTheDetectorsFindings() throws Exception {
        // The findings are joined with a ';' after each one. Under Robolectric the fingerprint and
        // the model both hit.
        assertTrue(host.play("SdkIsEmulator x").contains("returned: Fingerprint (robolectric);Model (robolectric);"));
    }

    @Test
    public void openAppSettingsStartsTheAppsSettingsScreen() throws Exception {
        host.play("OpenAppSettings x");
        Intent settings = host.lastStarted;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is opened for this app's own package through a package: URI.
        assertEquals("package:net.cyrara.coc", settings.getDataString());
    }

    @Test
    public void notificationPermissionIsRequested() throws Exception {
        // The request uses request code 0.
        assertTrue(host.play("SdkRequestNotificationPermission x").contains("permission requested: android.permission.POST_NOTIFICATIONS code 0"));
    }

    @Test
    public void applicationQuitFinishesAndEndsTheProcess() throws Exception {
        // Quitting finishes the activity and kills the process. The exit call with status 0 then
        // throws SecurityException in this host, and the transcript records it.
        assertTrue(host.play("ApplicationQuit x").contains("threw: java.lang.SecurityException: process exit 0"));
        assertTrue(host.activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void printLogWritesTheLogToTheAppsFiles() throws Exception {
        String out = host.play("PrintLog x");
        // The transcript holds the log's path: COC_LOG_.log in the app's external files folder.
        assertTrue(out, out.contains(host.activity.getExternalFilesDir("") + "/COC_LOG_.log"));
    }

    @Test
    public void huaweiPushTokenWithoutTheModuleSendsNothing() throws Exception {
        // The transcript is only the echoed call line, so nothing was returned or sent.
        assertEquals("> SdkGetHuaweiPushToken x\n", host.play("SdkGetHuaweiPushToken x"));
    }
}
