/*
 * Drives a pick-or-shoot, crop, shrink and save flow for a profile image and reports each outcome
 * to Unity through CocUtils. OpenGallery and OpenCamera either request permission or launch
 * NativeGallery or NativeCamera. The host activity must forward onRequestPermissionsResult and
 * onActivityResult here; these turn permission outcomes into Unity messages and turn a returned
 * image path into a Uri for the system crop intent. When the crop activity returns, the static
 * uritempFile set by StartPhotoCrop is read back, saved to app storage, and its path is sent to
 * Unity as SendHeadImgUrl. If no cropper can be launched, the original image is downsampled to 360
 * by 360 and sent instead.
 */
package net.cyrara.cameragallery;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import net.cyrara.coc.CocUtils;

/**
 * The crop output Uri and the permission flags live in static fields, so they are shared across
 * the whole process whichever instance is used.
 */
public class CameraGalleryManager {

    private static final String TAG = "CameraGalleryManager";
    /**
     * Volatile so that the double-checked locking in getInstance sees a fully constructed instance
     * written by another thread.
     */
    private static volatile CameraGalleryManager Instance = null;

    public static final int OPEN_GALLERY = 2001;
    public static final int OPEN_CAMERA = 2002;
    public static final int OPEN_PICTURE_CROP = 2003;
    private boolean needCropPhoto = true;

    /**
     * Public static flags shared by every caller; resetPermissionFlag clears both.
     */
    public static boolean shouldShowRequestPermissionRationaleCamera = false;
    public static boolean shouldShowRequestPermissionRationaleStorage = false;

    public static final int GALLERY_STOREAGE_PERMISSION = 1001;
    public static final int CAMERA_PERMMISION = 1002;

    /**
     * The volatile field is read once into a local so the common path costs a single volatile
     * read. The second check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static CameraGalleryManager getInstance() {
        CameraGalleryManager localInstance = Instance;
        if (localInstance == null) {
            synchronized (CameraGalleryManager.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new CameraGalleryManager();
                }
            }
        }
        return localInstance;
    }

    public void resetPermissionFlag() {
        shouldShowRequestPermissionRationaleCamera = false;
        shouldShowRequestPermissionRationaleStorage = false;
    }

    /**
     * Only the two request codes owned by NativeGallery and NativeCamera are handled; any other
     * code is ignored. Each result is handed to its plugin on the UI thread, and the integer the
     * plugin returns is sent to Unity tagged "gallery" or "camera". Exceptions while posting are
     * logged to Crashlytics, but ones thrown later inside the Runnable are not caught here.
     */
    public void onRequestPermissionsResult(final Activity activity, final int requestCode, final String[] permissions, final int[] grantResults) {
        try {
            if (requestCode == NativeGallery.REQUEST_CODE) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int result = NativeGallery.onRequestPermissionResult(activity, requestCode, permissions, grantResults);
                        sendRequestPermissionsResult("gallery", result);
                    }
                });
            } else if (requestCode == NativeCamera.REQUEST_CODE) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int result = NativeCamera.onRequestPermissionResult(activity, requestCode, permissions, grantResults);
                        sendRequestPermissionsResult("camera", result);
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "onRequestPermissionsResult error: " + e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Cancelled or failed activities are dropped before any branch runs, so Unity gets no message
     * for a cancel. Results arrive in two stages: a gallery or camera result gives a file path
     * that is sent on to cropping, and the later crop result with code 2003 gives the final saved
     * image.
     */
    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent intent) {
        if (resultCode != Activity.RESULT_OK)
            return;
        try {
            if (requestCode == OPEN_PICTURE_CROP) {
                //裁剪输出文件不存在时通知Unity
                if (uritempFile == null) {
                    CocUtils.CallUnity(CocUtils.BuildErrorMessage("upload_photo_tempFile_null", ""), CocUtils.isForeground(activity));
                    return;
                }
                // The cropper writes to the Uri passed as EXTRA_OUTPUT in StartPhotoCrop, so the
                // image is read from uritempFile rather than from the result Intent. If the system
                // decoder yields null, the raw bytes are decoded through CocUtils as a second
                // attempt.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uritempFile);
                if (bitmap == null) {
                    byte[] data = CocUtils.readStream(activity.getContentResolver().openInputStream(uritempFile));
                    bitmap = CocUtils.getBitmapFromByte(data, null);
                }

                if (bitmap == null) {
                    CocUtils.CallUnity(CocUtils.BuildErrorMessage("upload_photo_bitmap_fail", uritempFile.toString()), CocUtils.isForeground(activity));
                    return;
                }
                // Only a non-null saved path reaches Unity; each failing stage sends its own error
                // key together with the crop Uri.
                String savePath = CameraGalleryManager.getInstance().saveImg(activity, bitmap);
                if (savePath == null) {
                    CocUtils.CallUnity(CocUtils.BuildErrorMessage("upload_photo_saveImg_fail", uritempFile.toString()), CocUtils.isForeground(activity));
                    return;
                }
                SendHeadImgUrl(savePath);
            } else if (requestCode == NativeGallery.REQUEST_CODE) {
                // NativeGallery turns the result into a local file path, and a null or empty path
                // means there is nothing to crop.
                String imagePath = NativeGallery.onActivityResult(activity, requestCode, resultCode, intent);
                if (imagePath == null || "".equals(imagePath)) return;

                // Cropping is posted to the UI thread because it starts an activity.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cropImage(activity, imagePath);
                    }
                });
            } else if (requestCode == NativeCamera.REQUEST_CODE) {
                String imagePath = NativeCamera.onActivityResult(activity, requestCode, resultCode, intent);
                if (imagePath == null || "".equals(imagePath)) return;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cropImage(activity, imagePath);
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "onActivityResult error: " + e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void cropImage(Activity activity, String imagePath) {
        File tempFile = new File(imagePath);
        Uri uri = Uri.fromFile(tempFile);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", tempFile);
        }
        cropAndCallBack(activity, uri);
    }

    /**
     * The uncropped image is sent only when StartPhotoCrop returns false, which happens when
     * building or starting the crop intent throws, for example when no activity handles it.
     */
    private void cropAndCallBack(final Activity activity, final Uri uri) {
        if (!StartPhotoCrop(activity, uri))
            uploadOriImage(activity, uri);
    }

    /**
     * Produces a 360 by 360 image with no user cropping: first a downsampled, JPEG-compressed
     * decode, then an exact resize. The saved path is sent even when it is null, and
     * SendHeadImgUrl turns that into an empty url.
     */
    private void uploadOriImage(final Activity activity, final Uri uri) {
        try {
            // getBitmapFormUri takes height before width; both are 360 here, so the order has no
            // effect.
            Bitmap bitmap = getBitmapFormUri(activity, uri, 360, 360);
            Bitmap b360 = scaleBitmap(bitmap, 360, 360);
            String savePath = CameraGalleryManager.getInstance().saveImg(activity, b360);
            Log.i("COC", "uploadOriImage " + uri.getPath());
            SendHeadImgUrl(savePath);
        } catch (Exception e) {
            Log.e(TAG, "uploadOriImage error: " + e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Scales width and height independently to exactly newWidth by newHeight, so the aspect ratio
     * is not kept. For a 360 by 270 source, scaleWidth is 1.0 and scaleHeight is 360/270 ≈ 1.333,
     * which gives a 360 by 360 image stretched vertically. Callers must not use origin afterwards,
     * because it is recycled.
     */
    private Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        if (origin == null) {
            return null;
        }
        int height = origin.getHeight();
        int width = origin.getWidth();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        // createBitmap can return the same object when nothing changes, so origin is recycled only
        // when it differs from the result.
        if (!origin.isRecycled() && origin != newBM) {
            origin.recycle();
        }
        return newBM;
    }

    /**
     * Decodes in two passes: first only the bounds, then a full decode with inSampleSize, so a
     * large image is never loaded at full size. The factor comes from the longer side. A 1440 by
     * 1080 image with width 360 gives be = (int)(1440/360) = 4 and decodes to about 360 by 270.
     * Square images take the width branch.
     */
    public static Bitmap getBitmapFormUri(Activity ac, Uri uri, int height, int width) throws Exception {
        InputStream input = ac.getContentResolver().openInputStream(uri);
        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;//optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        // With inJustDecodeBounds set, no bitmap is returned; only outWidth and outHeight are
        // filled.
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();
        int originalWidth = onlyBoundsOptions.outWidth;
        int originalHeight = onlyBoundsOptions.outHeight;
        // -1 in either bound means the decoder could not read the image header, so null is
        // returned.
        if ((originalWidth == -1) || (originalHeight == -1))
            return null;
        float hh = height;
        float ww = width;
        //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;//be=1表示不缩放
        if (originalWidth >= originalHeight && originalWidth > ww) {//如果宽度大的话根据宽度固定大小缩放
            be = (int) (originalWidth / ww);
        } else if (originalWidth < originalHeight && originalHeight > hh) {//如果高度高的话根据高度固定大小缩放
            be = (int) (originalHeight / hh);
        }
        // Keeps inSampleSize at least 1 even if a caller passes a non-positive target size, which
        // would make the division negative.
        if (be <= 0)
            be = 1;
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = be;//设置缩放比例
        bitmapOptions.inDither = true;//optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        // The Uri is reopened because the bounds pass consumed the first stream; the whole file is
        // read into memory and decoded from bytes with the sampling options.
        input = ac.getContentResolver().openInputStream(uri);
        byte[] data = CocUtils.readStream(input);
        Bitmap bitmap = CocUtils.getBitmapFromByte(data, bitmapOptions);
        input.close();
        return compressImage(bitmap);//再进行质量压缩
    }

    /**
     * Re-encodes as JPEG, lowering quality in steps of ten until the data is under 101 × 1024
     * bytes (the check uses integer division by 1024), then decodes the bytes back into a new
     * bitmap. Because quality drops only after each compress, the first loop pass repeats quality
     * 100. If quality 100 gives 300 KB, the passes run at 100, then 90, 80 and so on.
     */
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 100;
        while (baos.toByteArray().length / 1024 > 100) {  //循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        return BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
    }

    /**
     * Opens the gallery only when permission is already held. Otherwise it just requests
     * permission, and onRequestPermissionsResult reports that outcome to Unity without opening the
     * gallery.
     */
    public void OpenGallery(final Activity activity) throws Exception {
        if (!NativeGallery.checkPermission(activity)) {
            NativeGallery.requestPermission(activity);
        } else {
            NativeGallery.choosePicture(activity);
        }

    }


    /**
     * Sends the final image path to Unity as a SendHeadImgUrl message whose permissionFlag is
     * always true; a null path is sent as an empty url rather than skipped.
     */
    private void SendHeadImgUrl(String path) {
        try {
            HashMap<String, Object> extendMap = new HashMap<>();
            extendMap.put("permissionFlag", true);

            if (path == null) path = "";

            extendMap.put("url", path);
            CocUtils.CallUnity(CocUtils.BuildMessage("SendHeadImgUrl", extendMap), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing, and sends Unity nothing, when the device lacks the camera feature. Otherwise
     * it asks for permission or starts NativeCamera, as OpenGallery does.
     */
    public void OpenCamera(Activity activity) throws Exception {
        if (checkCameraHardware(activity)) {
            if (!NativeCamera.checkPermission(activity)) {
                NativeCamera.requestPermission(activity);
            } else {
                NativeCamera.takePicture(activity);
            }
        }
    }

    /**
     * Shared between StartPhotoCrop and onActivityResult: the crop output Uri is set before the
     * crop activity starts and read when its result returns. Each new crop overwrites it, so only
     * the latest can be read back.
     */
    public static Uri uritempFile;
    public static Uri uriOriFile;

    //此方法是调用系统图片裁剪
    public boolean StartPhotoCrop(final Activity activity, Uri uri) {
        // Builds an implicit crop intent asking for a 360 by 360 JPEG written to a new temporary
        // file. Returns false only if something throws, including when no activity can handle the
        // action. A true result means the activity was started and its result will arrive with
        // request code 2003.
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            // crop为true是设置在开启的图片剪裁intent界面可以进行剪裁操作
            intent.putExtra("crop", "true");
            // aspectX,aspectY 是宽高比例
            //为华为单独设置比例
            if (Build.MANUFACTURER.equals("HUAWEI") || Build.MODEL.contains("HUAWEI")) {
                // On devices that match the manufacturer or model check, this aspect pair replaces
                // 1:1.
                intent.putExtra("aspectX", 9998);
                intent.putExtra("aspectY", 9999);
            } else {
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
            }
            // outputX outputY 是裁剪图片宽高
            intent.putExtra("outputX", 360);
            intent.putExtra("outputY", 360);
            // With return-data off, the cropper has to write to EXTRA_OUTPUT, which is why
            // onActivityResult reads uritempFile.
            intent.putExtra("return-data", false);
            // createImageFile returns null when neither directory can hold a new file.
            File newFile = createImageFile(activity);//保存路径
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uritempFile = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", newFile);
                //为可处理裁剪的应用授予读写权限
                List<ResolveInfo> resolveInfoList = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                // Every app that can handle the crop intent gets read and write access to the
                // output Uri, because the user may pick any of them and the chosen one must write
                // its result there.
                for (ResolveInfo resolveInfo : resolveInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    activity.grantUriPermission(packageName, uritempFile, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // These flags on the Intent cover the Uri in its data, which is the source image,
                // not the output Uri granted above.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                uritempFile = Uri.fromFile(newFile);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
            // outputFormatString 返回格式
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            // This request code must match the crop branch in onActivityResult.
            activity.startActivityForResult(intent, OPEN_PICTURE_CROP);
        } catch (Exception e) {
            Log.e(TAG, "StartPhotoCrop error: " + e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    /**
     * FEATURE_CAMERA_ANY reports a camera facing either way, so a device with only a front camera
     * gets true here.
     */
    private boolean checkCameraHardware(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY))
            return true;
        else
            return false;
    }

    /**
     * Creates an empty, uniquely named .jpg in the app's external Pictures directory, falling back
     * to the internal cache directory, and returns null when both fail. Each call leaves a new
     * file behind.
     */
    private static File createImageFile(Activity activity) {
        File file = null;
        // getExternalFilesDir may return null, in which case createTempFile uses the system
        // temporary directory.
        File targetDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        try {
            file = File.createTempFile("screenshot", ".jpg", targetDir);
        } catch (Exception e) {
            Log.e(TAG, "createImageFile error: " + e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        if (file == null) {
            File internalDir = activity.getCacheDir();
            try {
                file = File.createTempFile("screenshot", ".jpg", internalDir);
            } catch (Exception e) {
                Log.e(TAG, "createImageFile fallback error: " + e.getMessage());
                FirebaseCrashlytics.getInstance().recordException(e);

            }
        }
        return file;
    }

    /**
     * A null bitmap makes saveImg return null at once, so this overload always returns null.
     */
    public String saveImg(Activity activity) throws Exception {
        return saveImg(activity, null);
    }

    /**
     * Copies the whole stream into memory in 1 KB chunks until read returns -1; the caller keeps
     * ownership of inputStream and must close it.
     */
    public static byte[] getBytesFromInputStream(InputStream inputStream) throws IOException {

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;

        while ((len = inputStream.read(buffer)) != -1) {
            output.write(buffer, 0, len);
        }
        output.close();
        return output.toByteArray();
    }

    /**
     * Picks the first writable directory in this order: external files, external cache, internal
     * files, internal cache. Each lookup is guarded because it may throw or return null. The image
     * is then saved under a name taken from the current time in milliseconds. Returns null for a
     * null bitmap.
     */
    public String saveImg(Activity activity, Bitmap bitmap) throws Exception {
        if (bitmap == null) return null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos);
        File file = null;
        try {
            file = activity.getExternalFilesDir(null);
        } catch (Exception ext) {
        }
        if (file == null || !file.exists() || !file.canWrite()) {
            try {
                file = activity.getExternalCacheDir();
            } catch (Exception ext) {
            }
        }
        if (file == null || !file.exists() || !file.canWrite()) {
            try {
                file = activity.getFilesDir();
            } catch (Exception ext) {
            }
        }
        if (file == null || !file.exists() || !file.canWrite()) {
            try {
                file = activity.getCacheDir();
            } catch (Exception ext) {
            }
        }
        // Two saves in the same millisecond get the same name, and saveToLocal then replaces the
        // earlier file.
        String fileName = System.currentTimeMillis() + "";
        return saveToLocal(bitmap, file.getAbsolutePath(), fileName);
    }

    /**
     * Writes the bitmap to dir/fileName.jpg, replacing any existing file, and returns its absolute
     * path, or null on any failure. The data is encoded as JPEG at quality 100, as the .jpg suffix
     * says.
     */
    public String saveToLocal(Bitmap bitmap, String dir, String fileName) {
        File imageFile = new File(dir, fileName + ".jpg");
        try {
            if (imageFile.exists()) {
                imageFile.delete();
            }

            // try-with-resources closes the stream even when compress throws, so the file handle
            // is released before the catch runs.
            try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imageFile))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
            }
            if (!imageFile.exists()) return null;
            return imageFile.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "saveToLocal error: " + e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return null;
    }

    /**
     * 保存图片
     */
    public String savePhotoToSDCard(Bitmap photoBitmap, String path, String photoName) {
        // Returns an empty string when external storage is not mounted. Otherwise it returns the
        // target path even if nothing was written, for example when photoBitmap is null, and
        // creates the folder first if needed.
        String localPath = "";
        if (checkSDCardAvailable()) {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(path, photoName + ".jpg");
            localPath = file.getAbsolutePath();//完整路径
            try (BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(file))) {
                if (photoBitmap != null) {
                    if (photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos))
                        fos.flush();
                }
            } catch (Exception e) {
                // A failed write deletes the partial file, but the path is still returned.
                new File(localPath).delete();
                Log.e(TAG, "savePhotoToSDCard error: " + e.getMessage());
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return localPath;
    }

    /**
     * 检查SD卡的状态
     *
     * @return true 表示可用
     */
    public boolean checkSDCardAvailable() {
        // Only MEDIA_MOUNTED counts; read-only media gives false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Reports a permission outcome to Unity as a CameraOrGalleryPermissionsResult message carrying
     * the source type and the plugin's integer result; any exception while building or sending it
     * is printed and swallowed.
     */
    private void sendRequestPermissionsResult(String type, int result) {
        try {
            HashMap<String, Object> extendMap = new HashMap<>();
            extendMap.put("type", type);
            extendMap.put("result", result);
            CocUtils.CallUnity(CocUtils.BuildMessage("CameraOrGalleryPermissionsResult", extendMap), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
