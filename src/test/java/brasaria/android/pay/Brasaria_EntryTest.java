/*
 * Runs the SDK start against a local PlatformServer, or with none running, and checks the
 * callbacks the game receives. It also checks the privacy-terms prompt, the remote configuration
 * refresh, network requests started off the UI thread, and the assets manager's download and hash
 * rules. Each test drives an SdkHost: init() starts the SDK, and settleUntil runs until a callback
 * name, a log text or a condition turns up. Several checks read the SDK's singletons directly.
 * Private assets-manager methods are reached through reflection, so renaming them breaks these
 * tests.
 */
package brasaria.android.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import brasaria.android.account.prompt.Brasaria_Prompt_Entry;
import brasaria.android.configure.Brasaria_Configure;
import brasaria.android.configure.Brasaria_Configure_AssetsManager;
import brasaria.android.configure.Brasaria_Configure_Download_Net;
import brasaria.android.configure.Brasaria_Configure_Init_Net;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.PrintStream;
import java.io.FileOutputStream;
import java.io.FileDescriptor;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class Brasaria_EntryTest {
    private PlatformServer server;

    @After
    public void stop() {
        // Puts System.out back on the real standard output with autoflush, because host.out is
        // read as captured output during a test. The server is stopped only if the test started
        // one; initWithoutServerFails never does.
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true));
        if (server != null) server.stop();
    }

    @Test
    public void initReachesTheServerAndTheGame() {
        server = PlatformServer.start();
        SdkHost host = new SdkHost().init();
        assertEquals("[Brasaria_InitSuccess[]]", host.callbacks.toString());
        // The user URL points at the loopback address, so the init data came from the running
        // PlatformServer and not from configuration shipped with the SDK.
        assertTrue(Brasaria_Entry_Model.getInstance().netInitData.getUser_url().startsWith("http://127.0.0.1:"));
    }

    @Test
    public void initWithoutServerFails() {
        SdkHost host = new SdkHost().init();
        // No server is started here, so init can only fail, and the game gets the code -1.
        assertEquals("[Brasaria_InitFail[-1]]", host.callbacks.toString());
    }

    @Test
    public void agreeingToThePrivacyTermsStoresTheirVersion() {
        server = PlatformServer.start();
        // settleUntil returns the host, so a wait can be chained into the click or read that needs
        // the policy screen to be up.
        SdkHost host = new SdkHost().init().settleUntil("policy_show");
        host.click("brasaria_protocol_show_agree_button");
        assertTrue(host.callbacks.contains("Brasaria_Spreads[OpenPrivacyProtocol, 0]"));
        String version = Brasaria_Entry_Model.getInstance().netInitData.getProtocolVer();
        // The agreed version is stored under this key in the default shared preferences. The ""
        // default makes a missing key fail the comparison unless the version is itself empty.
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
        // Agreeing sent 0; reopening with an empty stored version must answer 1 straight away.
        assertEquals("[Brasaria_Spreads[OpenPrivacyProtocol, 1]]", host.callbacks.toString());
    }

    @Test
    public void refusingThenExitingEndsTheGame() {
        server = PlatformServer.start();
        SdkHost host = new SdkHost().init().settleUntil("policy_show");
        host.click("brasaria_protocol_show_refuse_button");
        host.click("brasaria_protocol_confirm_exit_button");
        // Passing the callback list as the message shows what did arrive if ExitGame is missing.
        assertTrue(host.callbacks.toString(), host.callbacks.contains("Brasaria_ExitGame[]"));
    }

    @Test
    public void remoteConfigurationIsUpdatedFromTheServer() {
        server = PlatformServer.start();
        new SdkHost().init().settleUntil("function.json");
        // Polls in real time for at most 5 s and idles the main looper on each pass, so the
        // server's function.json can be fetched and parsed. facebookShow() gives null until
        // mFunctionInfo exists.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && !"1".equals(facebookShow())) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        // the shipped function.json hides the Facebook functions; the server's shows them
        assertEquals("1", facebookShow());
    }

    @Test
    public void requestsMadeOffTheUiThreadStillAnswer() throws Exception {
        server = PlatformServer.start();
        SdkHost host = new SdkHost().init();
        // Both requests are started on a plain thread, so their replies must find their way back
        // without the caller being on the main looper.
        Thread game = new Thread(() -> {
            new Brasaria_Init_Net(host.recording(Brasaria_Init_Net.Init_Net_callback.class)).start(Brasaria_Init_Net.INIT_NET_LOGIN);
            new Brasaria_Configure_Init_Net(host.activity, sdkUrl("lowVersionData"),
                    host.recording(Brasaria_Configure_Init_Net.OnCompleteListener.class)).start();
        });
        game.start();
        game.join();
        Thread.sleep(1000); // both replies are in before the UI thread runs again
        // Waits for both the configure completion and the login-flavoured init success, since
        // either can land first.
        host.settleUntil(() -> host.callbacks.toString().contains("onComplete_") && host.callbacks.contains("InitSuccess[1]"));
        assertTrue(host.callbacks.toString(), host.callbacks.contains("InitSuccess[1]"));
        assertTrue(host.callbacks.toString(), host.callbacks.toString().contains("onComplete_Success[0, {"));
    }

    @Test
    public void downloadOfAFileTheServerLacksFails() {
        server = PlatformServer.start();
        SdkHost host = new SdkHost().init();
        // The server has no config/missing.json, so the listener must report onComplete_Fail[-1],
        // and no success.
        new Brasaria_Configure_Download_Net(host.activity, host.activity.getFilesDir() + "/missing.json", sdkUrl("config/missing.json"),
                host.recording(Brasaria_Configure_Download_Net.OnCompleteListener.class)).start();
        assertTrue(host.settleUntil("onComplete_").callbacks.toString(), host.callbacks.contains("onComplete_Fail[-1]"));
    }

    @Test
    public void assetsUpdateEndsOnceWhenEveryAssetIsDone() throws Exception {
        server = PlatformServer.start();
        SdkHost host = new SdkHost().init();
        File dir = new File(host.activity.getFilesDir(), "assets_test");
        Brasaria_Configure_AssetsManager manager = updatedAssets(host, dir);
        // The hash recorded for function.json by the first update, read from the .ver folder.
        // Listing that same hash tells the manager the file is current.
        String hash = new String(Files.readAllBytes(new File(dir, ".ver/function.json.ver").toPath()), StandardCharsets.UTF_8);
        // function.json is up to date; copy.json is downloaded, and only then is the update over
        updateAssets(manager, "function.json", hash, "copy.json", hash);
        // Nothing is reported yet: the status callback waits for copy.json's download to finish.
        assertEquals("[]", host.callbacks.toString());
        host.settleUntil("onGetConfigStatus");
        assertEquals("[onGetConfigStatus[true]]", host.callbacks.toString());
        assertTrue(new File(dir, "copy.json").isFile());
        // the downloaded function.json does not match the hash listed: kept out, the update still ends
        host.callbacks.clear();
        // SHIPPED_HASH is not the hash of the server's function.json, so the download is rejected,
        // yet the update still reports true.
        updateAssets(manager, "function.json", SHIPPED_HASH);
        assertEquals("[onGetConfigStatus[true]]", host.settleUntil("onGetConfigStatus").callbacks.toString());
    }

    @Test
    public void assetNotMatchingItsHashIsNotInstalled() throws Exception {
        server = PlatformServer.start();
        SdkHost host = new SdkHost().init();
        File dir = new File(host.activity.getFilesDir(), "assets_test");
        // other.json has no version kept yet
        updateAssets(updatedAssets(host, dir), "other.json", SHIPPED_HASH);
        host.settleUntil("onGetConfigStatus");
        // With no kept version and a hash mismatch, other.json must not appear in the folder.
        assertFalse(new File(dir, "other.json").exists());
    }

    /** The hash of the shipped function.json; the server's differs. */
    private static final String SHIPPED_HASH = "8686feca96a2ddbefbc9068a3d85da1a";

    private static String sdkUrl(String path) {
        // Builds another SDK URL from the first init URL by replacing "init" with the path.
        // String.replace changes every occurrence, so a URL containing "init" twice would be
        // altered twice.
        return Brasaria_Entry_Model.getInstance().localInitData.initUrl[0].replace("init", path);
    }

    /** An assets manager of its own folder, once updated from the server; its callbacks go to the host. */
    private static Brasaria_Configure_AssetsManager updatedAssets(SdkHost host, File dir) {
        // The "_temp" sibling folder is passed alongside the target folder. Settling on
        // onGetConfigStatus and clearing the callbacks leaves the host empty for the test's own
        // update.
        Brasaria_Configure_AssetsManager manager = new Brasaria_Configure_AssetsManager(host.activity, sdkUrl("lowVersionData"),
                dir.getPath(), dir.getPath() + "_temp", "brasaria_configure",
                host.recording(Brasaria_Configure_AssetsManager.AssetsManagerListener.class));
        host.settleUntil("onGetConfigStatus").callbacks.clear();
        return manager;
    }

    /** Has the manager update the assets listed by name and hash, each the server's function.json. */
    private static void updateAssets(Brasaria_Configure_AssetsManager manager, String... namesAndHashes) throws Exception {
        JSONArray assets = new JSONArray();
        // Arguments come in name, hash pairs. With an odd count, namesAndHashes[i + 1] throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < namesAndHashes.length; i += 2) {
            // Each entry is unzipped ("0") and fetched from the same url, function.json. For
            // example, ("function.json", h, "copy.json", h) makes two entries that download the
            // same file under two names.
            assets.put(new JSONObject().put("name", namesAndHashes[i]).put("hash", namesAndHashes[i + 1])
                    .put("zip", "0").put("url", "function.json"));
        }
        Method list = Brasaria_Configure_AssetsManager.class.getDeclaredMethod("getAssetInfoList", byte[].class);
        Method update = Brasaria_Configure_AssetsManager.class.getDeclaredMethod("updateAssetFiles", List.class);
        list.setAccessible(true);
        update.setAccessible(true);
        // getAssetInfoList parses the JSON bytes into the list that updateAssetFiles consumes.
        // Method.invoke wraps any failure in InvocationTargetException, hence throws Exception.
        update.invoke(manager, list.invoke(manager, new JSONObject().put("assets", assets).toString().getBytes(StandardCharsets.UTF_8)));
    }

    private static String facebookShow() {
        Brasaria_Configure configure = Brasaria_Configure.getInstance();
        // Null until the configuration has loaded function info, which the polling loop above
        // relies on.
        return configure.mFunctionInfo == null ? null : configure.mFunctionInfo.getFacebookShow();
    }
}
