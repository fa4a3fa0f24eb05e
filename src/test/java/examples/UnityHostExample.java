/*
 * The Unity host, played under Robolectric: starts the plug-in's launcher activity and replays the
 * game's calls from the file named by -Dcalls, one a line: "MethodName argument text" calls that
 * CocLibrary method as Unity does and prints what it returns. Lines starting with "@" are the
 * device's answers:
 *   @permission grant|deny        answers the last permission request
 *   @result ok|cancel [file]      answers the last screen started for a result: a picked image
 *                                 (file), a camera shot (file, written to the camera's output) or
 *                                 a crop (the input image cut to outputX x outputY, written to the
 *                                 cropper's output)
 *   @account EMAIL                puts a Google account on the device
 *   @property KEY=VALUE           sets a system property (appupdate.availableVersionCode)
 *   @apps none                    no other app is installed: starting another app's screen fails
 *   @order PRODUCT EXTRA          an order kept by the order store from an earlier session
 *   @save FILE                    the game saves a copy of FILE in its persistentDataPath, which
 *                                 "{persistentDataPath}" in a call's argument stands for
 *   @wait MS                      lets background work run
 * Every message that reaches Unity is printed by the UnityPlayer stand-in; each screen started and
 * each permission requested is printed too, and the game's own screens are run. The device has a
 * back camera.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import net.cyrara.coc.CocLauncherActivity;
import net.cyrara.coc.CocLibrary;
import net.cyrara.order.OrderManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    private static final String PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private ShadowActivity.PermissionsRequest lastRequest;

    @Test
    public void replay() throws Exception {
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("process exit " + status); }
        });
        try {
            Activity activity = Robolectric.buildActivity(CocLauncherActivity.class).setup().get();
            shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
            settle(300);
            for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                String[] parts = line.split(" ", 2);
                String arg = parts.length > 1 ? parts[1].replace("{persistentDataPath}", activity.getExternalFilesDir(null).getPath()) : "";
                if (parts[0].startsWith("@")) answer(activity, parts[0], arg);
                else call(activity, parts[0], arg);
                settle(100);
                report(activity);
            }
            settle(300);
        } finally {
            System.setSecurityManager(null);
        }
    }

    private static void call(Activity activity, String name, String arg) throws Exception {
        CocLibrary library = CocLibrary.getInstance(activity);
        for (Method m : CocLibrary.class.getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() > 1) continue;
            try {
                Object result = m.getParameterCount() == 0 ? m.invoke(library) : m.invoke(library, arg);
                if (m.getReturnType() != void.class) System.out.println("returned: " + result);
            } catch (InvocationTargetException e) {
                System.out.println("threw: " + e.getCause());
            }
            return;
        }
        System.out.println("no such call: " + name);
    }

    /** Prints the screens started and the permissions requested since the last line; runs the game's own screens. */
    private void report(Activity activity) throws Exception {
        for (Intent i; (i = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; ) {
            if (PERMISSIONS.equals(i.getAction())) continue;
            System.out.println("started: " + i + " " + i.getExtras());
            ComponentName c = i.getComponent();
            if (c != null && c.getPackageName().equals(activity.getPackageName()) && !c.equals(activity.getComponentName())) {
                Activity shown = Robolectric.buildActivity(Class.forName(c.getClassName()).asSubclass(Activity.class), i).setup().get();
                printWebViews(shown.getWindow().getDecorView());
            }
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null && request != lastRequest) {
            System.out.println("permission requested: " + String.join(",", request.requestedPermissions) + " code " + request.requestCode);
        }
        lastRequest = request;
    }

    private static void printWebViews(View v) {
        if (v instanceof WebView) System.out.println("web view loads: " + shadowOf((WebView) v).getLastLoadedUrl());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printWebViews(((ViewGroup) v).getChildAt(i));
    }

    private static void answer(Activity activity, String what, String arg) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        String[] words = arg.split(" ");
        if (what.equals("@permission")) {
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            int[] results = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(results, words[0].equals("grant") ? 0 : -1);
            if (words[0].equals("grant")) shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
            shadow.internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
        } else if (what.equals("@result")) {
            ShadowActivity.IntentForResult started = null;
            for (ShadowActivity.IntentForResult s; (s = shadow.getNextStartedActivityForResult()) != null; )
                if (!PERMISSIONS.equals(s.intent.getAction())) started = s;
            Intent data = started.intent;
            Uri output = data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            boolean ok = words[0].equals("ok");
            if (ok && output != null) {
                writeImage(activity, words.length > 1 ? Uri.fromFile(new File(words[1])) : data.getData(), output,
                        data.getIntExtra("outputX", 0), data.getIntExtra("outputY", 0));
            } else if (words.length > 1) {
                data = new Intent().setData(Uri.fromFile(new File(words[1])));
            }
            shadow.callOnActivityResult(started.requestCode, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        } else if (what.equals("@account")) {
            shadowOf(AccountManager.get(activity)).addAccount(new Account(words[0], "com.google"));
        } else if (what.equals("@property")) {
            String[] kv = arg.split("=", 2);
            System.setProperty(kv[0], kv[1]);
        } else if (what.equals("@apps")) {
            shadowOf(activity.getApplication()).checkActivities(words[0].equals("none"));
        } else if (what.equals("@order")) {
            OrderManager.getInstance().saveOrder(words[0], words[1], "{}");
        } else if (what.equals("@save")) {
            Files.copy(Paths.get(words[0]), new File(activity.getExternalFilesDir(null), new File(words[0]).getName()).toPath());
        } else if (what.equals("@wait")) {
            settle(Long.parseLong(words[0]));
        }
    }

    /** What a camera or cropper does: writes the image (cut to width x height when given) to the output uri. */
    private static void writeImage(Activity activity, Uri from, Uri to, int width, int height) throws Exception {
        try (InputStream in = activity.getContentResolver().openInputStream(from);
             OutputStream out = activity.getContentResolver().openOutputStream(to)) {
            if (width <= 0) {
                in.transferTo(out);
                return;
            }
            Bitmap image = BitmapFactory.decodeStream(in);
            int side = Math.min(image.getWidth(), image.getHeight());
            Bitmap square = Bitmap.createBitmap(image, (image.getWidth() - side) / 2, (image.getHeight() - side) / 2, side, side);
            Bitmap.createScaledBitmap(square, width, height, true).compress(Bitmap.CompressFormat.JPEG, 90, out);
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
