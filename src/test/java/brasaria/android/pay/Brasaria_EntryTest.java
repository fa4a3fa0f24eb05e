package brasaria.android.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import brasaria.android.account.prompt.Brasaria_Prompt_Entry;
import brasaria.android.configure.Brasaria_Configure;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.PrintStream;
import java.io.FileOutputStream;
import java.io.FileDescriptor;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class Brasaria_EntryTest {
    private PlatformServer server;

    @After
    public void stop() {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true));
        if (server != null) server.stop();
    }

    @Test
    public void initReachesTheServerAndTheGame() {
        server = PlatformServer.start();
        SdkHost host = new SdkHost().init();
        assertEquals("[Brasaria_InitSuccess[]]", host.callbacks.toString());
        assertTrue(Brasaria_Entry_Model.getInstance().netInitData.getUser_url().startsWith("http://127.0.0.1:"));
    }

    @Test
    public void initWithoutServerFails() {
        SdkHost host = new SdkHost().init();
        assertEquals("[Brasaria_InitFail[-1]]", host.callbacks.toString());
    }

    @Test
    public void agreeingToThePrivacyTermsStoresTheirVersion() {
        server = PlatformServer.start();
        SdkHost host = new SdkHost().init().settleUntil("policy_show");
        host.click("brasaria_protocol_show_agree_button");
        assertTrue(host.callbacks.contains("Brasaria_Spreads[OpenPrivacyProtocol, 0]"));
        String version = Brasaria_Entry_Model.getInstance().netInitData.getProtocolVer();
        assertEquals(version, PreferenceManager.getDefaultSharedPreferences(host.activity).getString("Our_Overseas_PromptUpdateVer", ""));
        // the event log reached the server
        assertTrue(host.settleUntil("agree_click").out.toString().contains("/uservice/sdk/log event 118 sdk-act"));
    }

    @Test
    public void termsAgreedToWithoutAVersionAreNotAskedAgain() {
        server = PlatformServer.start();
        SdkHost host = new SdkHost().init().settleUntil("policy_show");
        // the server gives the terms' page but no version of them
        Brasaria_Entry_Model.getInstance().netInitData.setProtocolVer("");
        host.click("brasaria_protocol_show_agree_button");
        host.callbacks.clear();
        Brasaria_Prompt_Entry.getInstance().openPrivacyProtocol();
        assertEquals("[Brasaria_Spreads[OpenPrivacyProtocol, 1]]", host.callbacks.toString());
    }

    @Test
    public void refusingThenExitingEndsTheGame() {
        server = PlatformServer.start();
        SdkHost host = new SdkHost().init().settleUntil("policy_show");
        host.click("brasaria_protocol_show_refuse_button");
        host.click("brasaria_protocol_confirm_exit_button");
        assertTrue(host.callbacks.toString(), host.callbacks.contains("Brasaria_ExitGame[]"));
    }

    @Test
    public void remoteConfigurationIsUpdatedFromTheServer() {
        server = PlatformServer.start();
        new SdkHost().init().settleUntil("function.json");
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && !"1".equals(facebookShow())) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        // the shipped function.json hides the Facebook functions; the server's shows them
        assertEquals("1", facebookShow());
    }

    private static String facebookShow() {
        Brasaria_Configure configure = Brasaria_Configure.getInstance();
        return configure.mFunctionInfo == null ? null : configure.mFunctionInfo.getFacebookShow();
    }
}
