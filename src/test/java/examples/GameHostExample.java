/*
 * The game host, played under Robolectric: starts the platform server stand-in and a plain
 * activity, inits the SDK with callbacks that print, then replays the file named by -Dcalls, one
 * step a line:
 *   Name args...              calls the channel's method Name (Login, logout, Exit, SwitchAccount,
 *                             Goto_UserCenter, Pay, ...); Channel_Spreads takes its words as
 *                             arguments, Analysis_ChargrInfo a JSON object
 *   @click id_name            clicks that view on the dialog on top
 *   @type id_name text        types the text into that view; $code and $password stand for the
 *                             last code and password that the server stand-in mailed
 *   @back                     presses the back key on the dialog on top
 *   @show                     prints the dialog on top again
 *   @result ok|cancel         answers the last screen the SDK started for a result
 *   @account email            puts a Google account on the device
 *   @wait MS                  lets background work and the main looper's clock run
 * It prints each callback, each toast, each screen the SDK starts (with its request code), and
 * each dialog that opens with its texts.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.callback.Brasaria_SpreadsCallBack;
import brasaria.android.channels.Brasaria_Base_Charging;
import brasaria.android.channels.Brasaria_Channels_Manage;
import brasaria.android.pay.Brasaria_Entry;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
                String[] words = line.split(" ");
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
            else continue;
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
            case "@wait":
                settle(Math.min(Long.parseLong(words[1]), 2000));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(words[1])));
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
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) + "=" : "";
            texts.add(name + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
    }
}
