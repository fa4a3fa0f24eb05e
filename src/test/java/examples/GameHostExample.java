/*
 * The game host, played under Robolectric: starts the platform server and a plain
 * activity, inits the SDK with callbacks that print, then replays the file named by -Dcalls, one
 * step a line:
 *   Name args...              calls the channel's method Name (Login, logout, Exit, SwitchAccount,
 *                             Goto_UserCenter, Pay, ...); Channel_Spreads takes its words as
 *                             arguments, Analysis_ChargrInfo a JSON object, GoSnsShare one word a
 *                             parameter ("" is an empty word); {persistentDataPath} is the game's
 *                             data folder
 *   @click id_name            clicks that view on the dialog on top
 *   @type id_name text        types the text into that view; $code and $password stand for the
 *                             last code and password that the platform server mailed
 *   @back                     presses the back key on the dialog on top
 *   @show                     prints the dialog on top again
 *   @result ok|cancel         answers the last screen the SDK started for a result
 *   @account email            puts a Google account on the device
 *   @startPay propId type extra  the game's Google Play purchase (type 0 in-app, 1 subscription)
 *   @startQuery               the game's query of the purchases it owns
 *   @app package scheme       installs an app whose screen views links of that scheme
 *   @save file                the game saves a copy of the file in its persistentDataPath
 *   @wait MS                  lets background work and the main looper's clock run
 *   @ad initAD                calls Brasaria_Base_AD.initAD with a listener that prints; likewise
 *                             @ad showAD TYPE [key=value...] (with the map form), @ad
 *                             onActivityResultBrasariaPay REQUEST RESULT, and @ad NAME for the
 *                             other calls (onStart, onConfigurationChanged, initApplication, ...);
 *                             prints what the ad code logs during the call
 *   @meta name value          sets a meta-data value of the app (admob_id, read by initAD)
 *   @button positive|negative|neutral  presses that button of the alert dialog on top, then
 *                             prints whether the dialog stays open
 * It prints each callback, each toast, each screen the SDK starts (with its request code), and
 * each dialog that opens with its texts.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.callback.Brasaria_SpreadsCallBack;
import brasaria.android.channels.Brasaria_Base_Charging;
import brasaria.android.channels.Brasaria_Channels_Manage;
import brasaria.android.channels.Google.Brasaria_Google_Pay;
import brasaria.android.channels.Tstore.Brasaria_Tstore_Pay;
import brasaria.android.channels.ad.Brasaria_Base_AD;
import brasaria.android.channels.ad.Brasaria_Base_AD_CallBackListener;
import brasaria.android.pay.Brasaria_Entry;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class GameHostExample {
    private final List<Dialog> printed = new ArrayList<>();
    private Activity activity;
    private ShadowActivity.IntentForResult lastForResult;
    private int toastsPrinted;
    private String mailedCode = "", mailedPassword = "";
    private static final Field TOAST_TEXT;
    static {
        try {
            TOAST_TEXT = ShadowToast.class.getDeclaredField("text");
            TOAST_TEXT.setAccessible(true);
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T printing(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, args) -> {
            if (m.getDeclaringClass() == Object.class) return m.invoke(type, args);
            Object[] shown = args == null ? new Object[0] : args;
            if (shown.length == 1 && shown[0] instanceof String[]) shown = (Object[]) shown[0];
            System.out.println("callback " + m.getName() + Arrays.toString(shown));
            return null;
        });
    }

    @Test
    public void play() throws Exception {
        PrintStream console = System.out;
        System.setOut(new PrintStream(console, true) {
            @Override public void println(String line) {
                Matcher code = Pattern.compile("code is (\\S+)$").matcher(line);
                Matcher password = Pattern.compile("new password of .* is (\\S+)$").matcher(line);
                if (code.find()) mailedCode = code.group(1);
                if (password.find()) mailedPassword = password.group(1);
                super.println(line);
            }
        });
        PlatformServer server = PlatformServer.start();
        try {
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            Brasaria_Entry.getInstance(activity).Brasaria_Init(printing(Brasaria_CallBackListener.class),
                    printing(Brasaria_PaymentCallBack.class), printing(Brasaria_SpreadsCallBack.class));
            settle(1500);
            for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                String[] words = line.replace("{persistentDataPath}", activity.getExternalFilesDir(null).getPath()).split(" ");
                if (words[0].startsWith("@")) user(words, line);
                else call(words, line);
                settle(600);
            }
        } finally {
            server.stop();
        }
    }

    private void call(String[] words, String line) throws Exception {
        Brasaria_Base_Charging channel = Brasaria_Channels_Manage.getInstance().getChannel();
        for (Method m : Brasaria_Base_Charging.class.getMethods()) {
            if (!m.getName().equals(words[0])) continue;
            Class<?>[] types = m.getParameterTypes();
            Object result;
            if (types.length == 0) result = m.invoke(channel);
            else if (types[0] == String[].class) result = m.invoke(channel, (Object) Arrays.copyOfRange(words, 1, words.length));
            else if (types[0] == JSONObject.class) result = m.invoke(channel, new JSONObject(line.substring(words[0].length())));
            else if (types.length == words.length - 1) {
                Object[] args = new Object[types.length];
                for (int i = 0; i < args.length; i++)
                    args[i] = types[i] == int.class ? Integer.parseInt(words[i + 1]) : words[i + 1].equals("\"\"") ? "" : words[i + 1];
                result = m.invoke(channel, args);
            } else continue;
            if (m.getReturnType() != void.class) System.out.println("returned: " + result);
            return;
        }
        System.out.println("no such call: " + words[0]);
    }

    private void user(String[] words, String line) throws Exception {
        Dialog top = topDialog();
        switch (words[0]) {
            case "@click":
                top.findViewById(id(words[1])).performClick();
                break;
            case "@type":
                String text = line.substring(line.indexOf(words[1]) + words[1].length()).trim();
                ((TextView) top.findViewById(id(words[1]))).setText(text.replace("$code", mailedCode).replace("$password", mailedPassword));
                break;
            case "@back":
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "@show":
                printed.remove(top);
                break;
            case "@result":
                ShadowActivity.IntentForResult started = lastForResult;
                Brasaria_Channels_Manage.getInstance().getChannel().onActivityResultBrasariaPay(started.requestCode,
                        words[1].equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, words[1].equals("ok") ? started.intent : null);
                break;
            case "@account":
                shadowOf(AccountManager.get(activity)).addAccount(new Account(words[1], "com.google"));
                break;
            case "@app":
                ComponentName app = new ComponentName(words[1], words[1] + ".View");
                shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
                IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                filter.addDataScheme(words[2]);
                shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);
                break;
            case "@save":
                Files.copy(Paths.get(words[1]), new File(activity.getExternalFilesDir(null), new File(words[1]).getName()).toPath());
                break;
            case "@wait":
                settle(Math.min(Long.parseLong(words[1]), 2000));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(words[1])));
                break;
            case "@startPay":
                Brasaria_Google_Pay.startPay(activity, words[1], Integer.parseInt(words[2]), words[3], printing(Brasaria_Tstore_Pay.TstorePayListener.class));
                break;
            case "@startQuery":
                Brasaria_Google_Pay.startQuery(activity, printing(Brasaria_Tstore_Pay.TstorePayListener.class));
                break;
            case "@ad":
                ShadowLog.stream = System.out;
                if (words[1].equals("initAD")) Brasaria_Base_AD.initAD(activity, printing(Brasaria_Base_AD_CallBackListener.class));
                else if (words[1].equals("showAD") && words.length == 3) Brasaria_Base_AD.showAD(activity, Integer.parseInt(words[2]));
                else if (words[1].equals("showAD")) Brasaria_Base_AD.showAD(activity, Integer.parseInt(words[2]),
                        Arrays.stream(words, 3, words.length).collect(Collectors.toMap(w -> w.split("=", 2)[0], w -> w.split("=", 2)[1])));
                else if (words[1].equals("onActivityResultBrasariaPay"))
                    Brasaria_Base_AD.onActivityResultBrasariaPay(activity, Integer.parseInt(words[2]), Integer.parseInt(words[3]), null);
                else if (words[1].equals("onConfigurationChanged")) Brasaria_Base_AD.onConfigurationChanged(activity, activity.getResources().getConfiguration());
                else if (words[1].equals("initApplication")) Brasaria_Base_AD.initApplication(activity.getApplication());
                else if (words[1].equals("initattachBaseContext")) Brasaria_Base_AD.initattachBaseContext(activity.getBaseContext());
                else Brasaria_Base_AD.class.getMethod(words[1], Activity.class).invoke(null, activity);
                ShadowLog.stream = null;
                break;
            case "@meta":
                shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData.putString(words[1], words[2]);
                break;
            case "@button":
                ((AlertDialog) top).getButton(words[1].equals("positive") ? DialogInterface.BUTTON_POSITIVE
                        : words[1].equals("negative") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println(top.isShowing() ? "dialog stays open" : "dialog closed");
                break;
            default:
                System.out.println("unknown step: " + words[0]);
        }
    }

    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    private void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            List<Toast> toasts = shadowOf(activity.getApplication()).getShownToasts();
            for (; toastsPrinted < toasts.size(); toastsPrinted++)
                System.out.println("toast " + TOAST_TEXT.get(shadowOf(toasts.get(toastsPrinted))));
            for (ShadowActivity.IntentForResult s; (s = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
                shadowOf(activity.getApplication()).getNextStartedActivity();
                System.out.println("started" + (s.requestCode < 0 ? "" : " for result " + s.requestCode) + ": " + s.intent + " " + s.intent.getExtras());
                if (s.requestCode >= 0) lastForResult = s;
            }
            printed.removeIf(d -> !d.isShowing());
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (!d.isShowing() || printed.contains(d)) continue;
                printed.add(d);
                List<String> texts = new ArrayList<>();
                collect(d.getWindow().getDecorView(), texts);
                System.out.println("dialog " + d.getClass().getSimpleName() + " " + texts);
            }
            Thread.sleep(1);
        } while (System.currentTimeMillis() < end);
    }

    private static void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof WebView) texts.add("web view loads " + shadowOf((WebView) v).getLastLoadedUrl());
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) + "=" : "";
            texts.add(name + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
    }
}
