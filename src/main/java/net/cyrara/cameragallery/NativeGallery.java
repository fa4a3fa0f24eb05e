/*
 * Picks a picture from the device gallery for CameraGalleryManager: asks for the read permission
 * and starts the system picker, both under request code 987455, and copies the picked image into
 * the app's cache so that it can be shared with the cropper through the FileProvider.
 */
package net.cyrara.cameragallery;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class NativeGallery {
    public static final int REQUEST_CODE = 987455;

    /** Results of onRequestPermissionResult, sent to Unity unchanged. */
    public static final int PERMISSION_DENIED = 0;
    public static final int PERMISSION_GRANTED = 1;
    public static final int PERMISSION_SHOULD_ASK = 2;

    private static String readPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    public static boolean checkPermission(Activity activity) {
        return activity.checkSelfPermission(readPermission()) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity) {
        activity.requestPermissions(new String[]{readPermission()}, REQUEST_CODE);
    }

    static int permissionResult(Activity activity, String permission, int[] grantResults) {
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            return PERMISSION_GRANTED;
        return activity.shouldShowRequestPermissionRationale(permission) ? PERMISSION_SHOULD_ASK : PERMISSION_DENIED;
    }

    public static int onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        return permissionResult(activity, readPermission(), grantResults);
    }

    public static void choosePicture(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Returns the path of the local copy of the picked image, or null when nothing was picked. */
    public static String onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) throws Exception {
        Uri uri = data == null ? null : data.getData();
        if (resultCode != Activity.RESULT_OK || uri == null) return null;
        File file = new File(activity.getCacheDir(), "gallery_pick.jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return file.getAbsolutePath();
    }
}
