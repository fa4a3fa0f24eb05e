/*
 * Checks the two analytics log calls, which parse logValue with different JSON libraries. The
 * event logged keeps only scalar values, listed with their Java types in key order. A bad argument
 * is either recorded as a Crashlytics exception or thrown back to the game, and no event is
 * logged.
 */
package net.cyrara.coc;

import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    @Rule
    public final UnityHost host = new UnityHost();

    @Test
    public void analyticsInfoLogSendsTheScalarsAsGsonParsesThem() throws Exception {
        String out = host.play("SdkSendAnalyticsInfoLog {\"logKey\":\"level_up\",\"logValue\":{\"level\":5,\"hero\":\"knight\",\"vip\":true,\"items\":[1]}}");
        // Gson turns every number into a Double, so 5 becomes 5.0. The items array is dropped, and
        // the keys appear sorted: hero, level, vip.
        assertTrue(out, out.contains("FirebaseAnalytics logEvent level_up hero=knight(String) level=5.0(Double) vip=true(Boolean)\n"));
    }

    @Test
    public void gameInfoLogSendsTheScalarsAsOrgJsonParsesThem() throws Exception {
        String out = host.play("SdkSendGameInfoLog {\"logID\":\"7\",\"logKey\":\"battle\",\"logValue\":{\"stars\":3,\"gold\":5000000000,\"time\":1.5,\"o\":{}}}");
        // org.json gives Integer for 3 and Long for 5000000000, which is above the int range, and
        // Double for 1.5. The nested object o is dropped.
        assertTrue(out, out.contains("FirebaseAnalytics logEvent battle gold=5000000000(Long) stars=3(Integer) time=1.5(Double)\n"));
    }

    @Test
    public void badJsonIsRecordedOrThrownToTheGame() throws Exception {
        // The game log without logID is caught and recorded, not thrown. The truncated analytics
        // line throws to the game.
        String out = host.play("SdkSendGameInfoLog {\"logKey\":\"battle\",\"logValue\":{}}", "SdkSendAnalyticsInfoLog {\"logKey\":");
        assertTrue(out, out.contains("FirebaseCrashlytics recordException org.json.JSONException: No value for logID"));
        assertTrue(out, out.contains("threw: com.google.gson.JsonSyntaxException"));
        assertTrue(out, !out.contains("logEvent"));
    }
}
