/*
 * Follows the camera path end to end. Robolectric only records started activities, so each next
 * screen is built by hand from the recorded intent, and its result is fed back with receiveResult.
 * MainActivity starts CameraPhotoScanActivity, which asks for an image capture and hands the
 * returned bitmap to CropPhotoScanActivity; the crop result then swaps the container fragment to
 * the detect screen. The two back presses check that back first returns to the camera fragment and
 * only then finishes the activity.
 */
package com.evretix.CameraTranslator.PhotoScan.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.evretix.CameraTranslator.PhotoScan.AppTestBase;
import com.evretix.CameraTranslator.PhotoScan.R;
import com.evretix.CameraTranslator.PhotoScan.view.fragment.main.FragmentCameraPhotoScan;
import com.evretix.CameraTranslator.PhotoScan.view.fragment.main.FragmentDetectPhotoScan;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraPhotoScanActivityTest extends AppTestBase {

    @Test
    public void cameraPhotoGoesThroughCropToDetectAndBackToCamera() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after the offline check.
        android.net.NetworkInfo net = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        main.findViewById(R.id.ivCamera).performClick();
        // With no active network, the click only shows the network toast and starts nothing.
        assertEquals(main.getString(R.string.network), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        shadowOf(cm).setActiveNetworkInfo(net);
        main.findViewById(R.id.ivCamera).performClick();
        Intent start = shadowOf(main).getNextStartedActivity();
        CameraPhotoScanActivity cam = Robolectric.buildActivity(CameraPhotoScanActivity.class, start).setup().get();
        assertTrue(screen(cam) instanceof FragmentCameraPhotoScan);

        cam.findViewById(R.id.btnTakePhoto).performClick();
        ShadowActivity sc = shadowOf(cam);
        Intent shot = sc.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The capture result carries a plain 400 by 300 white bitmap in the data extra, the shape
        // a thumbnail capture returns.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        sc.receiveResult(shot, RESULT_OK, new Intent().putExtra("data", photo));
        Intent cropIntent = sc.getNextStartedActivityForResult().intent;
        CropPhotoScanActivity crop = Robolectric.buildActivity(CropPhotoScanActivity.class, cropIntent).setup().get();
        shadowOf(crop).clickMenuItem(R.id.action_crop);
        sc.receiveResult(cropIntent, RESULT_OK, shadowOf(crop).getResultIntent());
        await(() -> screen(cam) instanceof FragmentDetectPhotoScan);

        cam.onBackPressed();
        await(() -> screen(cam) instanceof FragmentCameraPhotoScan);
        assertFalse(cam.isFinishing());
        cam.onBackPressed();
        assertTrue(cam.isFinishing());
    }

    /**
     * Returns the fragment now shown in R.id.container, which is how the test tells the camera and
     * detect screens apart.
     */
    private static Fragment screen(CameraPhotoScanActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
