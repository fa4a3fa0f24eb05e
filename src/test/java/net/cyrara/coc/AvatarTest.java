/*
 * Checks the avatar picker. Each source ends with a 360x360 image saved to a file whose path is
 * sent as SendHeadImgUrl. In these cases code 0 is the camera, 1 the gallery, and 3 and 4 a file
 * of the game given by path. A first call only asks for permission, so after "@permission grant"
 * the same call is made again. The first "@result ok" then answers the pick or shot with the
 * image, and the second answers the crop screen.
 */
package net.cyrara.coc;

import static net.cyrara.coc.UnityHost.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import net.cyrara.cameragallery.CameraGalleryManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class AvatarTest {
    /**
     * Path relative to the working directory; it is used both as the picked image and as the
     * game's saved file.
     */
    private static final String IMAGE = "src/test/examples/avatar.jpg";
    @Rule
    public final UnityHost host = new UnityHost();

    @Test
    public void galleryPickIsCroppedAndSaved() throws Exception {
        assertSaved360(host.play("OpenCameraOrGallery {\"crop\":true,\"code\":1}", "@permission grant",
                "OpenCameraOrGallery {\"crop\":true,\"code\":1}", "@result ok " + IMAGE, "@result ok"));
    }

    @Test
    public void cameraShotIsCroppedAndSaved() throws Exception {
        assertSaved360(host.play("OpenCameraOrGallery {\"crop\":true,\"code\":0}", "@permission grant",
                "OpenCameraOrGallery {\"crop\":true,\"code\":0}", "@result ok " + IMAGE, "@result ok"));
    }

    @Test
    public void aFileOfTheGameIsCroppedAndSaved() throws Exception {
        // "@save" puts the image in the game's data folder. The {persistentDataPath} placeholder
        // in path points to that file, so no permission or picker step is needed and only the crop
        // screen is answered.
        assertSaved360(host.play("@save " + IMAGE, "OpenCameraOrGallery {\"crop\":true,\"code\":3,\"path\":\"{persistentDataPath}/avatar.jpg\"}", "@result ok"));
    }

    @Test
    public void aCropAnsweredWithoutAnIntentIsSaved() throws Exception {
        host.play("@save " + IMAGE, "OpenCameraOrGallery {\"crop\":true,\"code\":3,\"path\":\"{persistentDataPath}/avatar.jpg\"}");
        // The crop screen's target is the EXTRA_OUTPUT URI of the last started intent. Writing the
        // image there and then answering RESULT_OK with a null intent shows that the plug-in reads
        // the crop from that URI.
        Uri output = host.lastStarted.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = host.activity.getContentResolver().openOutputStream(output)) {
            Files.copy(Paths.get(IMAGE), out);
        }
        shadowOf(host.activity).callOnActivityResult(CameraGalleryManager.OPEN_PICTURE_CROP, Activity.RESULT_OK, null);
        // host.output() is the whole transcript, which includes messages caused outside play, as
        // this direct activity result is.
        assertNotNull(sent(host.output(), "SendHeadImgUrl"));
        assertNotNull(BitmapFactory.decodeFile(sent(host.output(), "SendHeadImgUrl").getString("url")));
    }

    @Test
    public void refusedPermissionIsReported() throws Exception {
        // Denied camera permission is sent with type "camera" and result 0, and no image is saved.
        String out = host.play("OpenCameraOrGallery {\"crop\":true,\"code\":0}", "@permission deny");
        assertEquals("camera", sent(out, "CameraOrGalleryPermissionsResult").getString("type"));
        assertEquals(0, sent(out, "CameraOrGalleryPermissionsResult").getInt("result"));
        assertNull(sent(out, "SendHeadImgUrl"));
    }

    @Test
    public void withoutACropperTheImageIsDownsampled() throws Exception {
        // "@apps none" leaves no app to take the crop intent, yet code 4 still gives a 360x360
        // image.
        assertSaved360(host.play("@save " + IMAGE, "@apps none", "OpenCameraOrGallery {\"crop\":true,\"code\":4,\"path\":\"{persistentDataPath}/avatar.jpg\"}"));
    }

    private static void assertSaved360(String out) throws Exception {
        // decodeFile returns null for an unreadable file, so the width check throws instead of
        // comparing; the transcript is the message of the first assert.
        Bitmap saved = BitmapFactory.decodeFile(sent(out, "SendHeadImgUrl").getString("url"));
        assertEquals(out, 360, saved.getWidth());
        assertEquals(360, saved.getHeight());
    }
}
