/*
 * The game's launcher: connects the plug-in to its host. It makes this activity the one every
 * manager uses, starts the SDK, and forwards the activity and permission results and the
 * lifecycle calls that the managers wait for.
 */
package net.cyrara.coc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import net.cyrara.cameragallery.CameraGalleryManager;
import net.cyrara.coc.manager.AdManager;
import net.cyrara.coc.manager.AuthManager;
import net.cyrara.coc.manager.PaymentManager;
import net.cyrara.update.UpdateManager;

public class CocLauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any manager or the SDK starts, so code that reads UnityPlayer.currentActivity
        // during the calls below gets this activity.
        UnityPlayer.currentActivity = this;
        CocLibrary library = CocLibrary.getInstance(this);
        PaymentManager.getInstance().init(this);
        AuthManager.getInstance().init(this);
        AdManager.getInstance().init(this);
        // The SDK starts last, after the payment, auth and ad managers hold this activity.
        library.InitSdk();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to all four receivers, the SDK first; each must ignore request codes
        // that are not its own, such as the camera's 554776 or the gallery's 987455.
        CocLibrary.getInstance(this).onActivityResult(requestCode, resultCode, data);
        CameraGalleryManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
        AuthManager.getInstance().onActivityResult(requestCode, resultCode, data);
        UpdateManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission answers reach only the SDK and the camera/gallery manager.
        CocLibrary.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
        CameraGalleryManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The update manager is told of every return to the foreground.
        UpdateManager.onResume();
    }

    @Override
    protected void onDestroy() {
        // The payment manager's teardown runs before the activity's own.
        PaymentManager.getInstance().onDestroy(this);
        super.onDestroy();
    }
}
