package net.cyrara.coc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class CocLauncherActivityTest {
    private final PrintStream stdout = System.out;
    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();

    @Before
    public void captureUnityMessages() {
        System.setOut(new PrintStream(sent, true));
    }

    @After
    public void restore() {
        System.setOut(stdout);
    }

    @Test
    public void startSendsInitMessagesToUnity() throws Exception {
        CocLauncherActivity activity = Robolectric.buildActivity(CocLauncherActivity.class).setup().get();
        for (int i = 0; i < 50 && !sent.toString().contains("advertising_id"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        String out = sent.toString();
        assertTrue(out, out.contains("\"country_code\":\"US\""));
        assertTrue(out, out.contains("\"version_code\":\"" + CocLibrary.getInstance(activity).GetVersionCode("") + "\""));
        assertTrue(out, out.contains("\"event\":\"Brasaria_InitSuccess\""));
        assertTrue(out, out.contains("advertising_id"));
        assertEquals("US", CocLibrary.getInstance(activity).GetCountryCode(""));
    }
}
