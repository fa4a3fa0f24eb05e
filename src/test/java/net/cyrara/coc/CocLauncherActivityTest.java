/*
 * Checks that starting the launcher activity sends Unity its start-up messages: country code US,
 * version code 1, the Brasaria_InitSuccess event and an advertising id.
 */
package net.cyrara.coc;

import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CocLauncherActivityTest {
    @Rule
    public final UnityHost host = new UnityHost();

    @Test
    public void startSendsInitMessagesToUnity() throws Exception {
        // The wait lets the start-up messages arrive; output() then holds everything sent since
        // start, not just this play.
        host.play("@wait 500");
        String out = host.output();
        assertTrue(out, out.contains("\"country_code\":\"US\""));
        assertTrue(out, out.contains("\"version_code\":\"1\""));
        assertTrue(out, out.contains("\"event\":\"Brasaria_InitSuccess\""));
        assertTrue(out, out.contains("advertising_id"));
    }
}
