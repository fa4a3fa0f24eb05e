/*
 * Tests the static ad calls of Brasaria_Base_AD under Robolectric, once SdkHost has started the
 * SDK against a running PlatformServer. A proxy listener appends the name of each ad callback to
 * `heard`, so each test checks the whole callback sequence as one string. Before each test, static
 * fields of Brasaria_Base_AD and Brasaria_3rd_ad are reset by reflection, so one test's init or
 * loaded ad does not carry into the next. Tests call initAD, then showAD, and idle the main looper
 * so posted callbacks have run before asserting. After each test, System.out is restored, because
 * SdkHost.init redirects it into host.out.
 */
package brasaria.android.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import brasaria.android.channels.ad.Brasaria_Base_AD;
import brasaria.android.channels.ad.Brasaria_Base_AD_CallBackListener;
import brasaria.android.channels.ads.Brasaria_3rd_ad;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import platformserver.PlatformServer;

/** The game's ad calls (Brasaria_Base_AD) after the SDK start, each landing in the ad plug-in. */
@RunWith(RobolectricTestRunner.class)
public class SdkAdsTest {
    /**
     * A CopyOnWriteArrayList accepts appends from whichever thread delivers a callback while the
     * test thread reads it.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Only the method name is kept, not the arguments, so the assertions check the order and count
     * of callbacks.
     */
    private final Brasaria_Base_AD_CallBackListener listener = (Brasaria_Base_AD_CallBackListener) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{Brasaria_Base_AD_CallBackListener.class}, (proxy, m, args) -> {
                heard.add(m.getName());
                return null;
            });
    private PlatformServer server;
    private SdkHost host;

    @Before
    public void start() {
        // a fresh game process: no initAD yet, no ad loaded
        ReflectionHelpers.setStaticField(Brasaria_Base_AD.class, "isInit", false);
        ReflectionHelpers.setStaticField(Brasaria_Base_AD.class, "canUseAD", false);
        Brasaria_Base_AD.mBrasaria_Base_AD_CallBackListener = null;
        ReflectionHelpers.setStaticField(Brasaria_3rd_ad.class, "rewardedAd", null);
        // SdkHost.init redirects System.out into host.out and runs the main looper until a
        // Brasaria_Init callback or printed line appears, for 5 s at most.
        server = PlatformServer.start();
        host = new SdkHost().init();
    }

    @After
    public void stop() {
        // Points stdout back at the real console; otherwise later output keeps going into this
        // test's discarded buffer.
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true));
        server.stop();
    }

    private void initAD() {
        Brasaria_Base_AD.initAD(host.activity, listener);
        // Runs what initAD posted to the main looper, so the load result is already in `heard`
        // when the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void initADLoadsAnAd() {
        initAD();
        // Exactly one PreparedSuccess means initAD starts one ad load by itself.
        assertEquals("[PreparedSuccess]", heard.toString());
    }

    @Test
    public void videoIsShownRewardedClosedThenAnotherLoads() {
        initAD();
        Brasaria_Base_AD.showAD(host.activity, Brasaria_Base_AD.Type_Video);
        ShadowLooper.idleMainLooper();
        // A video show gives Show, then VideoAdCompleted for the reward, then Closed, and a second
        // PreparedSuccess shows that closing starts the next load.
        assertEquals("[PreparedSuccess, Show, VideoAdCompleted, Closed, PreparedSuccess]", heard.toString());
    }

    @Test
    public void insertAndVideoWithAMapShowTheAd() {
        initAD();
        Brasaria_Base_AD.showAD(host.activity, Brasaria_Base_AD.Type_Insert);
        ShadowLooper.idleMainLooper();
        // The map form of showAD takes extra key/value data; it must produce the same events as
        // the plain form.
        Brasaria_Base_AD.showAD(host.activity, Brasaria_Base_AD.Type_Video, Collections.singletonMap("scene", "shop"));
        ShadowLooper.idleMainLooper();
        String shown = "Show, VideoAdCompleted, Closed, PreparedSuccess";
        // Each show repeats the same four events, including the reload, so the two shows together
        // add eight events after the first PreparedSuccess.
        assertEquals("[PreparedSuccess, " + shown + ", " + shown + "]", heard.toString());
    }

    @Test
    public void everyOtherCallLandsInThePlugin() {
        // Runs the remaining static entry points in lifecycle order. The test passes only if none
        // of them logs an error under Brasaria_Base_AD.Tag and the resume and pause calls reach
        // the plug-in's printed output.
        Brasaria_Base_AD.initattachBaseContext(host.activity.getBaseContext());
        Brasaria_Base_AD.initApplication(host.activity.getApplication());
        initAD();
        Brasaria_Base_AD.onStart(host.activity);
        Brasaria_Base_AD.onRestart(host.activity);
        Brasaria_Base_AD.onResume(host.activity);
        Brasaria_Base_AD.onConfigurationChanged(host.activity, host.activity.getResources().getConfiguration());
        Brasaria_Base_AD.onActivityResultBrasariaPay(host.activity, 7, Activity.RESULT_OK, null);
        Brasaria_Base_AD.onPause(host.activity);
        Brasaria_Base_AD.onStop(host.activity);
        Brasaria_Base_AD.onDestroy(host.activity);
        List<String> errors = ShadowLog.getLogsForTag(Brasaria_Base_AD.Tag).stream()
                .filter(log -> log.type == Log.ERROR).map(log -> log.msg).collect(Collectors.toList());
        assertEquals("[]", errors.toString());
        assertTrue(host.out.toString().contains("[IronSource] onResume Activity"));
        assertTrue(host.out.toString().contains("[IronSource] onPause Activity"));
    }

    // rules and error paths

    @Test
    public void badUnitIdPreparesNothingAndShowFailsThenLoadsAgain() {
        // Writes admob_id into the app's meta-data in the package manager, which initAD reads, so
        // the plug-in gets an unknown ad unit.
        shadowOf(host.activity.getPackageManager()).getInternalMutablePackageInfo(host.activity.getPackageName())
                .applicationInfo.metaData.putString("admob_id", "bad-unit");
        initAD();
        Brasaria_Base_AD.showAD(host.activity, Brasaria_Base_AD.Type_Video);
        ShadowLooper.idleMainLooper();
        // The load fails, the show fails because no ad is ready, and the failed show triggers one
        // more load, which fails again.
        assertEquals("[PreparedFailed, ShowFailed, PreparedFailed]", heard.toString());
        assertTrue(host.out.toString().contains("[Ads] bad-unit onAdFailedToLoad"));
    }

    @Test
    public void beforeInitADTheTestDialogStandsIn() {
        Brasaria_Base_AD.showAD(host.activity, Brasaria_Base_AD.Type_Video);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("无广告插件模拟测试", shadowOf(dialog).getTitle().toString());
        // "click" toasts and keeps the dialog open; "close" closes it
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("广告已被点击！", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        // the plug-in was not asked
        assertFalse(host.out.toString().contains("[Ads]"));
    }
}
