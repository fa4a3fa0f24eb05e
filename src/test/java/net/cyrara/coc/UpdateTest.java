/*
 * Drives CocLibrary's in-app update calls through UnityHost the way Unity does, and checks the
 * events sent back, with the update on offer set by the appupdate.availableVersionCode system
 * property. Each check reads one event's event_data from a play's printed output with sent, which
 * yields the last matching message or null.
 */
package net.cyrara.coc;

import static net.cyrara.coc.UnityHost.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Rule
    public final UnityHost host = new UnityHost();

    /**
     * The property is JVM-wide, so it is cleared after each test to keep one test's offer from
     * reaching the next.
     */
    @After
    public void noStoreVersion() {
        System.clearProperty("appupdate.availableVersionCode");
    }

    @Test
    public void offeredUpdateDownloadsInFlexibleFlowAndInstalls() throws Exception {
        host.play("@property appupdate.availableVersionCode=2");
        assertNull(sent(host.play("SdkCheckAppUpdate 1"), "IN-APP_UPDATE_DOWNLOADED"));
        String out = host.play("SdkCheckAppUpdate 0");
        // A delta of 0 means downloadProgress must be exactly 1.0.
        assertEquals(1.0, sent(out, "IN-APP_UPDATE_SUCCESS").getDouble("downloadProgress"), 0);
        assertNotNull(sent(out, "IN-APP_UPDATE_DOWNLOADED"));
        assertNotNull(sent(host.play("@result ok"), "IN-APP_UPDATE_CONFIRM"));
        assertNotNull(sent(host.play("SdkCheckAppUpdate 1"), "IN-APP_UPDATE_DOWNLOADED"));
        // Both lines play in one call, so sent sees the fail event that the check sends after the
        // install.
        assertEquals("UPDATE_NOT_AVAILABLE", sent(host.play("SdkInstallAppUpdate x", "SdkCheckAppUpdate 0"), "IN-APP_UPDATE_FAIL").getString("message"));
    }

    @Test
    public void downloadWithoutANetworkFails() throws Exception {
        // 3: newer than what an earlier test may have installed in the process-wide store
        host.play("@property appupdate.availableVersionCode=3");
        shadowOf(host.activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("FAILED", sent(host.play("SdkCheckAppUpdate 0"), "IN-APP_UPDATE_FAIL").getString("message"));
    }

    @Test
    public void noUpdateOfferedFails() throws Exception {
        assertEquals("UPDATE_NOT_AVAILABLE", sent(host.play("SdkCheckAppUpdate 0"), "IN-APP_UPDATE_FAIL").getString("message"));
    }
}
