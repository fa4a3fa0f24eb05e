/*
 * Tests the Channel_Spreads commands and GoSnsShare of the channel that Brasaria_Channels_Manage
 * hands out after SdkHost has started the SDK against a PlatformServer. Every command goes through
 * spreads(), which idles the main looper so that answers posted there are recorded. Answers arrive
 * as Brasaria_Spreads callbacks, which SdkHost records as "Name[args]" strings; heard() and
 * lastSpreads() read them back. Screens that the SDK starts for a result are finished or cancelled
 * through host.answer, which passes onActivityResultBrasariaPay back to the channel. Commands that
 * need a signed-in player run login() first.
 */
package brasaria.android.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import brasaria.android.channels.Brasaria_Base_Charging;
import brasaria.android.channels.Brasaria_Channels_Manage;
import brasaria.android.channels.twitter.libs.Brasaria_Twitter_Charging;

import com.facebook.login.LoginManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import platformserver.PlatformServer;

/** The Channel_Spreads social and helper commands, through the channel the SDK start hands out. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    /**
     * The path is relative to the directory the tests run from; the photo-share tests expect a
     * file URI of its absolute path.
     */
    private static final String IMAGE = "src/test/examples/avatar.jpg";
    private PlatformServer server;
    private SdkHost host;
    private Brasaria_Base_Charging channel;

    @Before
    public void start() {
        server = PlatformServer.start();
        host = new SdkHost().init();
        // The channel is read only after init, since init is what gets the SDK started.
        channel = Brasaria_Channels_Manage.getInstance().getChannel();
    }

    @After
    public void stop() {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true));
        server.stop();
    }

    @Test
    public void facebookLoginSwitchesTheGameToTheFacebookAccount() {
        login();
        // The first argument prints all callbacks when the check fails; signing in must switch the
        // game's account and carry the userPlatformId.
        assertTrue(host.callbacks.toString(), host.callbacks.toString().contains("\"userPlatformId\":\"0231\"}]"));
    }

    @Test
    public void linkShareIsPostedAndReportsSuccess() {
        spreads("share", "https://coc.example/game", "Join-me!");
        // answer(true) finishes the share screen and returns the intent that started it; its
        // "link" extra must be the URL that was passed.
        assertEquals("https://coc.example/game", host.answer(true).getStringExtra("link"));
        // A posted share is answered with code 0.
        assertTrue(host.callbacks.contains("Brasaria_Spreads[share, 0]"));
    }

    @Test
    public void photoShareOpensTheShareScreenWithTheImageAndACancelFails() {
        spreads("PhotoShare", IMAGE);
        // Cancelling the photo-share screen is answered with 1; the screen receives the image as a
        // file URI in its "photos" list.
        assertEquals("file://" + new File(IMAGE).getAbsolutePath(), host.answer(false).getStringArrayListExtra("photos").get(0));
        assertTrue(host.callbacks.contains("Brasaria_Spreads[PhotoShare, 1]"));
    }

    @Test
    public void sharesWithNothingToPostFailWithoutAScreen() {
        // A share with no link, a photo share of a file that does not exist, and a GoSnsShare with
        // no image and no URL each answer 1 straight away.
        spreads("share");
        spreads("PhotoShare", "src/test/examples/missing.jpg");
        channel.GoSnsShare(0, "Victory", "Level-5-cleared!", "", "");
        assertEquals("[Brasaria_Spreads[share, 1], Brasaria_Spreads[PhotoShare, 1], Brasaria_Spreads[share, 1]]", heard());
        // No screen was started for any of the three.
        assertNull(shadowOf(host.activity).getNextStartedActivityForResult());
    }

    @Test
    public void snsShareSendsAnImageToThePhotoShareAndAUrlToTheLinkShare() {
        // With an image path, GoSnsShare goes to the photo share. With only a URL, it goes to the
        // link share and passes the text as the "quote" extra.
        channel.GoSnsShare(0, "Victory", "Level-5-cleared!", IMAGE, "https://coc.example/game");
        assertTrue(host.answer(true).hasExtra("photos"));
        channel.GoSnsShare(0, "Victory", "Level-5-cleared!", "", "https://coc.example/game");
        assertEquals("Level-5-cleared!", host.answer(true).getStringExtra("quote"));
        assertEquals("[Brasaria_Spreads[PhotoShare, 0], Brasaria_Spreads[share, 0]]", heard());
    }

    @Test
    public void friendInfoGivesThePlayerOrAFriendAndNothingWhenSignedOut() throws Exception {
        // Signing out first makes GetFriendInfo answer the empty string.
        LoginManager.getInstance().logOut();
        spreads("GetFriendInfo");
        assertEquals("", lastSpreads("GetFriendInfo"));
        login();
        spreads("GetFriendInfo");
        // Without an id the answer is the player's own profile; with an id it is that friend.
        assertEquals(Brasaria_Statics.mHashMap_Login.get("userId"), new JSONObject(lastSpreads("GetFriendInfo")).getString("id"));
        spreads("GetFriendInfo", "100000000000003");
        assertEquals("Chloe Martin", new JSONObject(lastSpreads("GetFriendInfo")).getString("name"));
    }

    @Test
    public void friendListsMoveThroughTheirPages() throws Exception {
        login();
        spreads("FB_GetFriendList");
        String first = lastSpreads("FB_GetFriendList");
        // The first page holds three names, the next page one; previous must return the first page
        // exactly as it was.
        assertEquals("[Ana Souza, Chloe Martin, Emma Schmidt]", names(first));
        spreads("FB_GetFriendList_next");
        assertEquals("[Grace Kim]", names(lastSpreads("FB_GetFriendList_next")));
        spreads("FB_GetFriendList_previous");
        assertEquals(first, lastSpreads("FB_GetFriendList_previous"));
        // a cursor the game kept
        String after = new JSONObject(first).getJSONObject("paging").getJSONObject("cursors").getString("after");
        spreads("FB_GetFriendList_after", after);
        assertEquals("[Grace Kim]", names(lastSpreads("FB_GetFriendList_after")));
    }

    @Test
    public void eachFriendListCommandReadsItsOwnEdge() throws Exception {
        login();
        spreads("FB_GetFriendList_taggable");
        // The taggable edge is checked by its summary total_count of 8, not by its names.
        assertEquals(8, new JSONObject(lastSpreads("FB_GetFriendList_taggable")).getJSONObject("summary").getInt("total_count"));
        spreads("FB_GetFriendList_invitable");
        assertEquals("[Ben Carter, Dmitri Volkov, Felipe Ortega]", names(lastSpreads("FB_GetFriendList_invitable")));
        // Each edge has its own _after and _before commands, which take a cursor argument.
        spreads("FB_GetFriendList_invitable_after", "MTAwMDAwMDAwMDAwMDA2");
        assertEquals("[Hugo Laurent]", names(lastSpreads("FB_GetFriendList_invitable_after")));
        spreads("FB_GetFriendList_invitable_before", "MTAwMDAwMDAwMDAwMDA4");
        assertEquals("[Ben Carter, Dmitri Volkov, Felipe Ortega]", names(lastSpreads("FB_GetFriendList_invitable_before")));
        spreads("FB_GetFriendList_before", "MTAwMDAwMDAwMDAwMDA3");
        assertEquals("[Ana Souza, Chloe Martin, Emma Schmidt]", names(lastSpreads("FB_GetFriendList_before")));
    }

    @Test
    public void pagingWithoutAListOrPastItsEndAnswersNothing() throws Exception {
        login();
        // Paging with next before any list has been fetched answers the empty string.
        spreads("FB_GetFriendList_next");
        assertEquals("", lastSpreads("FB_GetFriendList_next"));
        spreads("FB_GetFriendList_after", "MTAwMDAwMDAwMDAwMDA3");
        // A cursor beyond the last page gives a page with an empty data array rather than no
        // answer.
        assertEquals("[]", names(lastSpreads("FB_GetFriendList_after")));
        spreads("FB_GetFriendList_previous");
        // After that empty page, previous answers the empty string.
        assertEquals("", lastSpreads("FB_GetFriendList_previous"));
        spreads("FB_GetFriendList_after", "not-a-cursor");
        // A cursor the server cannot read answers the empty string.
        assertEquals("", lastSpreads("FB_GetFriendList_after"));
    }

    @Test
    public void invitationGoesToTheFriendsWhoDoNotPlay() throws Exception {
        login();
        spreads("Friend_Invitation", "Come-and-play-with-me!", "Invitation");
        assertEquals("Come-and-play-with-me!", host.answer(true).getStringExtra("message"));
        // The answer's "to" array lists the four ids that the invitation screen was sent to.
        assertEquals("[\"100000000000002\",\"100000000000004\",\"100000000000006\",\"100000000000008\"]",
                new JSONObject(lastSpreads("Friend_Invitation")).getJSONArray("to").toString());
    }

    @Test
    public void invitationWithoutMessageOrCancelledAnswersNothing() {
        login();
        // An empty message starts no screen, but the game is still answered with the empty string.
        spreads("Friend_Invitation", "");
        assertNull(shadowOf(host.activity).getNextStartedActivityForResult());
        spreads("Friend_Invitation", "Come-and-play-with-me!");
        host.answer(false);
        // Both the empty message and the cancelled invitation answer the empty string.
        assertEquals("[Brasaria_Spreads[Friend_Invitation, ], Brasaria_Spreads[Friend_Invitation, ]]", heard());
    }

    @Test
    public void tweetOfTextOpensTheComposerAndAPostGivesSuccess() {
        spreads("twitter_share", "Level-5-cleared!");
        assertEquals("Level-5-cleared!", host.answer(true).getStringExtra(Intent.EXTRA_TEXT));
        // The answer's command is spelled twitter_Share, with a capital S, although the command
        // sent was twitter_share.
        assertTrue(host.callbacks.contains("Brasaria_Spreads[twitter_Share, 0]"));
    }

    @Test
    public void tweetsWithAnImageAttachItAndACancelFails() throws Exception {
        // The image is copied into the app's external files folder, because the composer receives
        // it as a content URI from the app's file provider.
        File image = new File(host.activity.getExternalFilesDir(null), "avatar.jpg");
        Files.copy(Paths.get(IMAGE), image.toPath());
        spreads("twitter_share", "Level-5-cleared!", image.getPath());
        assertEquals("content://net.cyrara.coc.fileprovider/external_files/avatar.jpg",
                host.answer(true).getParcelableExtra(Intent.EXTRA_STREAM).toString());
        spreads("twitter_PhotoShare", image.getPath());
        assertEquals("content://net.cyrara.coc.fileprovider/external_files/avatar.jpg",
                host.answer(false).getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // twitter_PhotoShare is also answered as twitter_Share, here with 1 because its screen was
        // cancelled.
        assertEquals("[Brasaria_Spreads[twitter_Share, 0], Brasaria_Spreads[twitter_Share, 1]]", heard());
    }

    @Test
    public void snsShareOfTwitterOpensTheComposer() {
        // Uses a new Twitter channel instance directly, not the channel handed out at init, and
        // expects its GoSnsShare to send the text to the composer.
        new Brasaria_Twitter_Charging().GoSnsShare(0, "Victory", "Level-5-cleared!", "", "https://coc.example/game");
        assertEquals("Level-5-cleared!", host.answer(true).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateOpensTheStorePageOrElseTheWebPage() throws Exception {
        // With no app able to open the link, nothing is started.
        spreads("to_GooglePlay");
        assertNull(shadowOf(host.activity).getNextStartedActivity());
        install("com.android.chrome", "https");
        // Once an app that handles https is installed, the store's web page is opened.
        spreads("to_GooglePlay");
        assertEquals("https://play.google.com/store/apps/details?id=net.cyrara.coc",
                shadowOf(host.activity).getNextStartedActivity().getDataString());
        install("com.android.vending", "market");
        // Once an app that handles market links is installed as well, the market link is
        // preferred.
        spreads("to_GooglePlay");
        assertEquals("market://details?id=net.cyrara.coc", shadowOf(host.activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void helpOpensTheServicePageOfTheServer() {
        spreads("helpShift_showFAQs");
        // The help dialog's content view holds the WebView as its first child; the expected URL
        // may use any port on the loopback address.
        WebView page = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().matches("http://127\\.0\\.0\\.1:\\d+/uservice/sdk/service\\.html"));
    }

    @Test
    public void commandsWithNothingToDoAnswerAsWritten() {
        assertEquals("", spreads("ExitConfirm"));
        assertEquals("", spreads("QueryInventoryPurchase"));
        assertEquals("", spreads("GoogleAchievements_show"));
        // None of the three commands produced any callback beyond the init callback.
        assertEquals("[Brasaria_InitSuccess[]]", host.callbacks.toString());
        // The unhandled command is only logged.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("GoogleLib Channel_Spreads not handled: GoogleAchievements_show")));
    }

    private String spreads(String... data) {
        String answer = channel.Channel_Spreads(data);
        // Idles the main looper so that answers posted there are in host.callbacks before the test
        // looks.
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    /** What the game heard through Brasaria_Spreads. */
    private String heard() {
        // Keeps only the Brasaria_Spreads entries, in the order they were heard.
        return host.callbacks.stream().filter(c -> c.startsWith("Brasaria_Spreads[")).collect(Collectors.toList()).toString();
    }

    private void login() {
        // Login starts a screen; finishing it and waiting for Brasaria_SwitchingAccount (5 s at
        // most) leaves the player signed in.
        spreads("Login");
        host.answer(true);
        host.settleUntil("Brasaria_SwitchingAccount");
    }

    private String lastSpreads(String command) {
        // Scans from the newest entry. It strips the "Brasaria_Spreads[command, " prefix and the
        // closing bracket, so "Brasaria_Spreads[GetFriendInfo, ]" gives "". It gives null if the
        // command was never answered.
        for (int i = host.callbacks.size() - 1; i >= 0; i--) {
            String c = host.callbacks.get(i);
            if (c.startsWith("Brasaria_Spreads[" + command + ", ")) return c.substring(("Brasaria_Spreads[" + command + ", ").length(), c.length() - 1);
        }
        return null;
    }

    /** The names on a page of friends. */
    private static String names(String page) throws Exception {
        // Reads the "name" of each entry in the page's data array, in order.
        JSONArray data = new JSONObject(page).getJSONArray("data");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) names.add(data.getJSONObject(i).getString("name"));
        return names.toString();
    }

    private void install(String app, String scheme) throws Exception {
        ComponentName component = new ComponentName(app, app + ".View");
        // Registers an activity of that package with a VIEW filter in the default category for the
        // scheme, so intent resolution finds an app for links of that scheme.
        shadowOf(host.activity.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(host.activity.getPackageManager()).addIntentFilterForActivity(component, filter);
    }
}
