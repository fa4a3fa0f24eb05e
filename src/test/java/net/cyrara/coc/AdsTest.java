/*
 * Checks the rewarded-ad flow. Loading a unit answers prepared, and showing it sends show, reward
 * and close in that order, then loads the next ad. Showing with no ad loaded fails and starts a
 * load of that unit.
 */
package net.cyrara.coc;

import static net.cyrara.coc.UnityHost.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Rule
    public final UnityHost host = new UnityHost();

    @Test
    public void loadedAdShowsRewardsClosesAndReloads() throws Exception {
        assertNotNull(sent(host.play("SdkLoadAD ca-app-pub-123/456"), "Brasaria_AD_PreparedSuccess"));
        String out = host.play("SdkShowAD ca-app-pub-123/456");
        // The closing quote makes the match the exact event name, so Brasaria_AD_ShowFailed or
        // another longer name cannot match.
        int shown = out.indexOf("Brasaria_AD_Show\"");
        int rewarded = out.indexOf("Brasaria_AD_VideoAdCompleted");
        int closed = out.indexOf("Brasaria_AD_Closed");
        int reloaded = out.indexOf("Brasaria_AD_PreparedSuccess");
        // The check 0 < shown fails when the event is missing (-1), and it fails at 0, where the
        // echoed call line sits.
        assertTrue(out, 0 < shown && shown < rewarded && rewarded < closed && closed < reloaded);
    }

    @Test
    public void showingWithNoAdFailsAndLoadsOne() throws Exception {
        String out = host.play("SdkShowAD bad-unit");
        assertEquals("failed to show", sent(out, "Brasaria_AD_ShowFailed").getString("msg"));
        // The failed show leads to a load of "bad-unit", whose failure is sent as well.
        assertEquals("invalid ad unit id", sent(out, "Brasaria_AD_PreparedFailed").getString("msg"));
    }
}
