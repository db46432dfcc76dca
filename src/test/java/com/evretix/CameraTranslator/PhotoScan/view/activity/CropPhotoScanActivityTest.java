/*
 * Follows the gallery path. A 600 by 200 PNG with black text on white is written to the cache.
 * MainActivity's image button first asks for storage write permission and, once that is granted,
 * starts a pick intent; the picked file's URI goes to CropPhotoScanActivity. The image is rotated
 * and cropped, and the saved output path comes back in the key_crop extra. MainActivity passes
 * that same path as path to CameraPhotoScanActivity, which then opens directly on the detect
 * fragment.
 */
package com.evretix.CameraTranslator.PhotoScan.view.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import com.evretix.CameraTranslator.PhotoScan.AppTestBase;
import com.evretix.CameraTranslator.PhotoScan.R;
import com.evretix.CameraTranslator.PhotoScan.view.fragment.main.FragmentDetectPhotoScan;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropPhotoScanActivityTest extends AppTestBase {

    @Test
    public void galleryImageIsRotatedCroppedAndOpensTheDetectScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        File img = new File(main.getCacheDir(), "words.png");
        Bitmap b = Bitmap.createBitmap(600, 200, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        Paint p = new Paint();
        p.setTextSize(70);
        c.drawText("HELLO WORLD", 20, 130, p);
        try (FileOutputStream o = new FileOutputStream(img)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }

        main.findViewById(R.id.ivImage).performClick();
        ShadowActivity sm = shadowOf(main);
        // Robolectric records the runtime permission request as an activity started for result
        // with this action, so it has to be consumed before the pick intent can be read.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, sm.getNextStartedActivityForResult().intent.getAction());
        ShadowActivity.PermissionsRequest req = sm.getLastRequestedPermission();
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, req.requestedPermissions[0]);
        // A grant result of 0 equals PackageManager.PERMISSION_GRANTED, which lets the handler go
        // on to start the pick intent.
        main.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{0});
        Intent pick = sm.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        sm.receiveResult(pick, RESULT_OK, new Intent().setData(Uri.fromFile(img)));
        Intent cropIntent = sm.getNextStartedActivityForResult().intent;
        CropPhotoScanActivity crop = Robolectric.buildActivity(CropPhotoScanActivity.class, cropIntent).setup().get();
        shadowOf(crop).clickMenuItem(R.id.action_rotate);
        await(() -> true);
        shadowOf(crop).clickMenuItem(R.id.action_crop);
        assertEquals(RESULT_OK, shadowOf(crop).getResultCode());
        Intent out = shadowOf(crop).getResultIntent();
        BitmapFactory.Options o = new BitmapFactory.Options();
        BitmapFactory.decodeFile(out.getStringExtra("key_crop"), o);
        assertEquals("image/jpeg", o.outMimeType);
        // The source is three times wider than tall, so an output taller than wide shows that the
        // rotation reached the saved JPEG.
        assertTrue(o.outHeight > o.outWidth);

        sm.receiveResult(cropIntent, RESULT_OK, out);
        Intent cam = sm.getNextStartedActivity();
        // The same file path travels from the crop result into the detect screen's intent, so no
        // copy is made between the two steps.
        assertEquals(out.getStringExtra("key_crop"), cam.getStringExtra("path"));
        CameraPhotoScanActivity ca = Robolectric.buildActivity(CameraPhotoScanActivity.class, cam).setup().get();
        assertTrue(ca.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentDetectPhotoScan);
    }
}
