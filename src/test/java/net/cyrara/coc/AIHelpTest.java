/*
 * Checks the plug-in's AIHelp calls by replaying game lines through the host and reading back what
 * reaches Unity with sent. Each line is a call name, a space, then its argument. Each play returns
 * only the transcript of the lines it was given, so a later play shows only what that call
 * produced. Setting up AIHelp with a domain and an appId must come first; the user info set after
 * it is what the later screen and polling calls use.
 */
package net.cyrara.coc;

import static net.cyrara.coc.UnityHost.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.aihelp.init.AIHelpSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AIHelpTest {
    /**
     * Valid setup line, replayed first so that the later calls run against a set-up AIHelp.
     */
    private static final String INIT = "SdkInitAIHelp {\"domain\":\"coc.aihelp.net\",\"appId\":\"coc_app\",\"lang\":\"en\"}";
    @Rule
    public final UnityHost host = new UnityHost();

    @Test
    public void initAnswersSuccessOrFail() throws Exception {
        assertNotNull(sent(host.play(INIT), "AIHELP_INIT_SUCCESS"));
        // An empty domain is refused with a fail message instead of the success message.
        String out = host.play("SdkInitAIHelp {\"domain\":\"\",\"appId\":\"coc_app\",\"lang\":\"en\"}");
        assertEquals("domain and appId are required", sent(out, "AIHELP_INIT_FAIL").getString("msg"));
    }

    @Test
    public void userInfoAndHelpScreensReachAIHelp() throws Exception {
        // The user info comes before the three entrance calls, so each of them reports user u42;
        // the customData object is logged as JSON text.
        String out = host.play(INIT, "SDKSetAIHelpUserInfo {\"userId\":\"u42\",\"userName\":\"Knight\",\"serverId\":\"s1\",\"userTags\":\"vip\",\"customData\":{\"lv\":\"12\"}}",
                "SdkOpenAIHelp E1", "SdkOpenFAQ E2", "SdkEnterServiceQuestion E3");
        assertTrue(out, out.contains("[AIHelp] login userId=u42 userName=Knight serverId=s1 userTags=vip customData={\"lv\":\"12\"}"));
        for (String entrance : new String[] {"E1", "E2", "E3"}) {
            assertTrue(out, out.contains("[AIHelp] opens entrance " + entrance + " for user u42"));
        }
    }

    @Test
    public void unreadPollingSendsTheCountUntilStopped() throws Exception {
        // Empty userTags and an empty customData object are accepted, and starting the polling
        // sends a count straight away, which is 1 here.
        String out = host.play(INIT, "SDKSetAIHelpUserInfo {\"userId\":\"u7\",\"userName\":\"A\",\"serverId\":\"s\",\"userTags\":\"\",\"customData\":{}}",
                "SdkStartAIHelpUnreadMessageCountPolling x");
        assertEquals(1, sent(out, "AIHELP_MessageCountArrived").getInt("count"));
        // After the stop call, a fetch made directly on AIHelpSupport must not send a count during
        // the next wait; that output holds only what arrived in the wait.
        host.play("SdkStopAIHelpUnreadMessageCountPolling x");
        AIHelpSupport.fetchUnreadMessageCount();
        assertNull(sent(host.play("@wait 50"), "AIHELP_MessageCountArrived"));
    }
}
