/*
 * Takes a picture with the device camera for CameraGalleryManager: asks for the camera permission
 * and starts the system camera, both under request code 554776. The camera writes into the app's
 * cache through the FileProvider, and that file's path is the result.
 */
package net.cyrara.cameragallery;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

public class NativeCamera {
    public static final int REQUEST_CODE = 554776;

    public static boolean checkPermission(Activity activity) {
        return activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity) {
        activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE);
    }

    public static int onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        return NativeGallery.permissionResult(activity, Manifest.permission.CAMERA, grantResults);
    }

    private static File photoFile(Activity activity) {
        return new File(activity.getCacheDir(), "camera_shot.jpg");
    }

    public static void takePicture(Activity activity) {
        File file = photoFile(activity);
        file.delete();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Returns the path of the picture the camera wrote, or null when it wrote none. */
    public static String onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        File file = photoFile(activity);
        return resultCode == Activity.RESULT_OK && file.length() > 0 ? file.getAbsolutePath() : null;
    }
}
