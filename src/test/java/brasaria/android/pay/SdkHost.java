package brasaria.android.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.callback.Brasaria_SpreadsCallBack;
import brasaria.android.channels.Brasaria_Channels_Manage;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Test host of the SDK: a plain activity whose game callbacks are recorded as "Name[args]". */
class SdkHost {
    final List<String> callbacks = new CopyOnWriteArrayList<>();
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @SuppressWarnings("unchecked")
    <T> T recording(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, args) -> {
            Object[] shown = args == null ? new Object[0] : args;
            if (shown.length == 1 && shown[0] instanceof String[]) shown = (Object[]) shown[0];
            callbacks.add(m.getName() + Arrays.toString(shown));
            return null;
        });
    }

    /** Inits the SDK and waits until the game hears of it; what is printed meanwhile goes to out. */
    SdkHost init() {
        System.setOut(new PrintStream(out, true));
        Brasaria_Entry.getInstance(activity).Brasaria_Init(recording(Brasaria_CallBackListener.class),
                recording(Brasaria_PaymentCallBack.class), recording(Brasaria_SpreadsCallBack.class));
        return settleUntil("Brasaria_Init");
    }

    /** Runs the main looper until a callback or printed line contains text, 5 s at most. */
    SdkHost settleUntil(String text) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && !callbacks.toString().contains(text) && !out.toString().contains(text)) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(1); } catch (InterruptedException e) { break; }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    void click(String idName) {
        Dialog top = top();
        top.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName())).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog on top: the last shown that still shows. */
    Dialog top() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    /** Runs the main looper until done, 5 s at most; tells whether it is. */
    boolean settleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(1); } catch (InterruptedException e) { return false; }
        }
        return true;
    }

    void type(String idName, String text) {
        ((TextView) top().findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()))).setText(text);
    }

    /** Presses the back key on the dialog on top, down and up. */
    void back() {
        Dialog top = top();
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user finishes (ok) or leaves the screen that the SDK started last for a result; gives its intent. */
    Intent answer(boolean ok) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Brasaria_Channels_Manage.getInstance().getChannel().onActivityResultBrasariaPay(started.requestCode,
                ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, ok ? started.intent : null);
        shadowOf(Looper.getMainLooper()).idle();
        return started.intent;
    }

    /** The text of a string resource. */
    String string(String name) {
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }
}
