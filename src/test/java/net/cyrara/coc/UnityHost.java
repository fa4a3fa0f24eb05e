/*
 * Plays the Unity host for the tests and the Unity host example: starts the plug-in's launcher
 * activity under Robolectric and plays lines as the game and the device would, keeping what is
 * printed (messages that reach Unity, the stubs' reports, screens started, permissions
 * requested). A line "MethodName argument text" calls that CocLibrary method as Unity does and
 * prints what it returns; "{persistentDataPath}" in the argument is the game's data folder. Lines
 * starting with "@" are the device's answers:
 *   @permission grant|deny        answers the last permission request
 *   @result ok|cancel [file]      answers the last screen started for a result: a picked image
 *                                 (file), a camera shot (file, written to the camera's output) or
 *                                 a crop (the input cut square to outputX x outputY, written to
 *                                 the cropper's output)
 *   @account EMAIL                puts a Google account on the device
 *   @property KEY=VALUE           sets a system property (appupdate.availableVersionCode)
 *   @apps none                    no other app is installed: starting another app's screen fails
 *   @save FILE                    the game saves a copy of FILE in its persistentDataPath
 *   @wait MS                      lets background work run
 * The device has a back camera. The game's own screens that get started are run, and the pages
 * their web views load are printed.
 */
package net.cyrara.coc;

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

import androidx.core.content.FileProvider;

import net.cyrara.order.OrderManager;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.Map;

public class UnityHost extends ExternalResource {
    private static final String PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private final ByteArrayOutputStream kept = new ByteArrayOutputStream();
    private PrintStream stdout;
    private ShadowActivity.PermissionsRequest lastRequest;
    public Activity activity;
    /** The last screen started. */
    public Intent lastStarted;

    @Override
    protected void before() throws Exception {
        start(false);
    }

    @Override
    protected void after() {
        stop();
    }

    /** Starts the launcher; with echo, what is printed also goes on to the console. */
    public void start(boolean echo) throws Exception {
        stdout = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override public void write(int b) {
                kept.write(b);
                if (echo) stdout.write(b);
            }
        }, true));
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("process exit " + status); }
        });
        // the order store and FileProvider's roots are static: they outlive an activity, not a test's application
        Field orders = OrderManager.class.getDeclaredField("dbUtil");
        orders.setAccessible(true);
        orders.set(null, null);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        activity = Robolectric.buildActivity(CocLauncherActivity.class).setup().get();
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        settle(300);
    }

    public void stop() {
        System.setSecurityManager(null);
        System.setOut(stdout);
    }

    /** All that was printed since the start. */
    public String output() {
        return kept.toString();
    }

    /** Plays the lines and returns what they printed. */
    public String play(String... lines) throws Exception {
        int from = kept.toString().length();
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            String[] parts = line.split(" ", 2);
            String arg = parts.length > 1 ? parts[1].replace("{persistentDataPath}", activity.getExternalFilesDir(null).getPath()) : "";
            if (parts[0].startsWith("@")) answer(parts[0], arg.split(" "));
            else call(parts[0], arg);
            settle(100);
            report();
        }
        return kept.toString().substring(from);
    }

    /** The event_data of the last message with this event in the output, or null. */
    public static JSONObject sent(String output, String event) throws Exception {
        JSONObject data = null;
        for (String line : output.split("\n")) {
            if (!line.startsWith("UnitySendMessage ")) continue;
            JSONObject message = new JSONObject(line.substring(line.indexOf('{')));
            if (message.getString("event").equals(event)) data = message.getJSONObject("event_data");
        }
        return data;
    }

    private void call(String name, String arg) throws Exception {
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

    private void report() throws Exception {
        for (Intent i; (i = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; ) {
            if (PERMISSIONS.equals(i.getAction())) continue;
            lastStarted = i;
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

    private void answer(String what, String[] words) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        if (what.equals("@permission")) {
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            int[] results = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(results, words[0].equals("grant") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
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
                writeImage(words.length > 1 ? Uri.fromFile(new File(words[1])) : data.getData(), output,
                        data.getIntExtra("outputX", 0), data.getIntExtra("outputY", 0));
            } else if (words.length > 1) {
                data = new Intent().setData(Uri.fromFile(new File(words[1])));
            }
            shadow.callOnActivityResult(started.requestCode, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        } else if (what.equals("@account")) {
            shadowOf(AccountManager.get(activity)).addAccount(new Account(words[0], "com.google"));
        } else if (what.equals("@property")) {
            String[] kv = words[0].split("=", 2);
            System.setProperty(kv[0], kv[1]);
        } else if (what.equals("@apps")) {
            shadowOf(activity.getApplication()).checkActivities(words[0].equals("none"));
        } else if (what.equals("@save")) {
            Files.copy(Paths.get(words[0]), new File(activity.getExternalFilesDir(null), new File(words[0]).getName()).toPath());
        } else if (what.equals("@wait")) {
            settle(Long.parseLong(words[0]));
        }
    }

    /** What a camera or cropper does: writes the image (cut square to width x height when given) to the output. */
    private void writeImage(Uri from, Uri to, int width, int height) throws Exception {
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
