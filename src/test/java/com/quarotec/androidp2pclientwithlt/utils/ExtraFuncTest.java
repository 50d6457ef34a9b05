/*
 * Robolectric tests, with native graphics so that bitmaps are really encoded and decoded, that pin
 * ExtraFunc's picture saving, language code, audio amplitude level and segment intersection, and
 * PermissionsUtil's permission checks and per-tag request records. The default locale is captured
 * when the test instance is built and put back after each test, because languageCode changes it
 * for the whole JVM.
 */
package com.quarotec.androidp2pclientwithlt.utils;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The utils helpers: ExtraFunc and PermissionsUtil
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExtraFuncTest {
    @org.junit.Rule
    public final com.quarotec.androidp2pclientwithlt.FreshApp fresh = new com.quarotec.androidp2pclientwithlt.FreshApp();

    private final Locale saved = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    @Test
    public void savesPictureAndThumbnailOfWidth568() throws Exception {
        // A nanoTime suffix gives each run a new directory, so mkdirs returning true proves the
        // directory was created here.
        File dir = new File(System.getProperty("java.io.tmpdir"), "extrafunc" + System.nanoTime());
        assertTrue(dir.mkdirs());
        File pic = new File(dir, "p.jpg"), thumb = new File(dir, "t.jpg");
        CountDownLatch done = new CountDownLatch(1);
        // Saving reports completion through the callback, so the test waits up to ten seconds on
        // the latch before it reads the files.
        ExtraFunc.SaveBitmapToImage(Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888),
                pic.getPath(), thumb.getPath(), done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        Bitmap p = decode(pic), t = decode(thumb);
        assertEquals(1920, p.getWidth());
        // The thumbnail keeps the aspect ratio: 1080 × 568 / 1920 = 319.5, which ends up as a
        // height of 319.
        assertEquals(568, t.getWidth());
        assertEquals(319, t.getHeight());
    }

    private static Bitmap decode(File f) throws Exception {
        byte[] b = java.nio.file.Files.readAllBytes(f.toPath());
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    @Test
    public void languageCode() {
        Locale.setDefault(Locale.TAIWAN);
        assertEquals(3, ExtraFunc.GetPlang());
        Locale.setDefault(Locale.CHINA);
        assertEquals(1, ExtraFunc.GetPlang());
        Locale.setDefault(Locale.US);
        assertEquals(2, ExtraFunc.GetPlang());
    }

    /**
     * The second case shows that a -32768 sample does not raise the level to the 7 that 32767
     * gets.
     */
    @Test
    public void amplitudeLevelFromBigEndianPeak() {
        assertEquals(0, ExtraFunc.calculateAmplitude(new byte[]{0x01, (byte) 0xF3, 0, 0}, 4)); // 499
        assertEquals(6, ExtraFunc.calculateAmplitude(new byte[]{0x3E, (byte) 0x80, (byte) 0x80, 0}, 4)); // 16000, -32768
        assertEquals(7, ExtraFunc.calculateAmplitude(new byte[]{0x7F, (byte) 0xFF, 0x10}, 3)); // 32767, odd byte dropped
    }

    @Test
    public void segmentIntersection() {
        assertTrue(ExtraFunc.test_intersection(0, 0, 10, 10, 0, 10, 10, 0));   // crossing
        assertTrue(ExtraFunc.test_intersection(0, 0, 5, 5, 5, 5, 10, 0));      // shared end point
        assertFalse(ExtraFunc.test_intersection(0, 0, 10, 0, 0, 1, 10, 1));    // parallel
        assertFalse(ExtraFunc.test_intersection(0, 0, 2, 2, 3, 3, 5, 0));      // boxes apart
    }

    @Test
    public void permissionsUtilRules() {
        // PermissionsUtil is built on a fully set-up activity, and grants then go through the
        // application's shadow.
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PermissionsUtil util = new PermissionsUtil(activity);
        String cam = Manifest.permission.CAMERA, mic = Manifest.permission.RECORD_AUDIO;
        assertFalse(util.hasPermissions(cam));
        shadowOf(activity.getApplication()).grantPermissions(cam);
        assertTrue(util.hasPermissions(cam));
        // Every named permission must be held, and with none named the answer is true.
        assertFalse(util.hasPermissions(cam, mic));
        assertTrue(util.hasPermissions());

        // The request record is kept per tag and ignores the order in which the permissions are
        // given.
        assertFalse(util.isPermissionsRequestBefore("scan", cam));
        util.setPermissionsRequestToken("scan", cam, mic);
        assertTrue(util.isPermissionsRequestBefore("scan", mic, cam));
        assertFalse(util.isPermissionsRequestBefore("other", cam));
        util.setPermissionsRequestToken("scan", mic);                    // replaces the earlier list
        assertFalse(util.isPermissionsRequestBefore("scan", cam));
    }
}
