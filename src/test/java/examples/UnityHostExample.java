/*
 * The Unity host, played under Robolectric: starts the plug-in's launcher activity and replays the
 * game's calls from the file named by -Dcalls, one a line: "MethodName argument text" calls that
 * CocLibrary method as Unity does and prints what it returns. Lines starting with "@" are the
 * device's answers:
 *   @permission grant|deny        answers the last permission request
 *   @result ok|cancel [file]      answers the last started activity (a picked or shot image: file)
 *   @wait MS                      lets background work run
 * Every message that reaches Unity is printed by the UnityPlayer stand-in.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import net.cyrara.coc.CocLauncherActivity;
import net.cyrara.coc.CocLibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void replay() throws Exception {
        Activity activity = Robolectric.buildActivity(CocLauncherActivity.class).setup().get();
        settle(300);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            String[] parts = line.split(" ", 2);
            String arg = parts.length > 1 ? parts[1] : "";
            if (parts[0].startsWith("@")) answer(activity, parts[0], arg);
            else call(activity, parts[0], arg);
            settle(100);
        }
        settle(300);
    }

    private static void call(Activity activity, String name, String arg) throws Exception {
        CocLibrary library = CocLibrary.getInstance(activity);
        for (Method m : CocLibrary.class.getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() > 1) continue;
            Object result = m.getParameterCount() == 0 ? m.invoke(library) : m.invoke(library, arg);
            if (m.getReturnType() != void.class) System.out.println("returned: " + result);
            return;
        }
        System.out.println("no such call: " + name);
    }

    private static void answer(Activity activity, String what, String arg) {
        ShadowActivity shadow = shadowOf(activity);
        String[] words = arg.split(" ");
        if (what.equals("@permission")) {
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            int[] results = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(results, words[0].equals("grant") ? 0 : -1);
            if (words[0].equals("grant")) shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        } else if (what.equals("@result")) {
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            Intent data = started.intent;
            if (words.length > 1) data = new Intent().setData(Uri.fromFile(new File(words[1])));
            shadow.receiveResult(started.intent, words[0].equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        } else if (what.equals("@wait")) {
            settle(Long.parseLong(words[0]));
        }
    }

    private static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
