package net.cyrara.coc;

import static net.cyrara.coc.UnityHost.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AvatarTest {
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
        assertSaved360(host.play("@save " + IMAGE, "OpenCameraOrGallery {\"crop\":true,\"code\":3,\"path\":\"{persistentDataPath}/avatar.jpg\"}", "@result ok"));
    }

    @Test
    public void refusedPermissionIsReported() throws Exception {
        String out = host.play("OpenCameraOrGallery {\"crop\":true,\"code\":0}", "@permission deny");
        assertEquals("camera", sent(out, "CameraOrGalleryPermissionsResult").getString("type"));
        assertEquals(0, sent(out, "CameraOrGalleryPermissionsResult").getInt("result"));
        assertNull(sent(out, "SendHeadImgUrl"));
    }

    @Test
    public void withoutACropperTheImageIsDownsampled() throws Exception {
        assertSaved360(host.play("@save " + IMAGE, "@apps none", "OpenCameraOrGallery {\"crop\":true,\"code\":4,\"path\":\"{persistentDataPath}/avatar.jpg\"}"));
    }

    private static void assertSaved360(String out) throws Exception {
        Bitmap saved = BitmapFactory.decodeFile(sent(out, "SendHeadImgUrl").getString("url"));
        assertEquals(out, 360, saved.getWidth());
        assertEquals(360, saved.getHeight());
    }
}
