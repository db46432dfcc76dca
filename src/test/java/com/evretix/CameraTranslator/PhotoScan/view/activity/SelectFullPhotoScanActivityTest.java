/*
 * Runs the select-all screen on real recognized text. A white 800 by 300 JPEG reading Hello world
 * is opened in CameraPhotoScanActivity through the path extra. Once detection shows the select-all
 * view, clicking it starts SelectFullPhotoScanActivity. That screen's buttons are then driven in
 * order (edit, copy, share, save and translate), each working on the edited text. The translation
 * is checked both on TranslatePhotoScanActivity and in the first history row.
 */
package com.evretix.CameraTranslator.PhotoScan.view.activity;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evretix.CameraTranslator.PhotoScan.AppTestBase;
import com.evretix.CameraTranslator.PhotoScan.R;
import com.evretix.CameraTranslator.PhotoScan.controller.database.HistoryHelper;
import com.evretix.CameraTranslator.PhotoScan.controller.utils.Const;
import com.evretix.CameraTranslator.PhotoScan.model.History;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp-xhdpi")
public class SelectFullPhotoScanActivityTest extends AppTestBase {

    @Test
    public void selectAllEditsCopiesSharesSavesAndTranslatesTheText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap b = Bitmap.createBitmap(800, 300, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(b);
        // -1 is the color int with all bits set, which is opaque white.
        c.drawColor(-1);
        Paint p = new Paint();
        p.setTextSize(80);
        c.drawText("Hello world", 40, 180, p);
        File f = new File(app.getCacheDir(), "scan.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        CameraPhotoScanActivity detect = Robolectric.buildActivity(CameraPhotoScanActivity.class,
                new Intent(app, CameraPhotoScanActivity.class).putExtra("path", f.getPath())).setup().get();
        // Waiting until the select-all view is shown lets detection finish before the view is
        // clicked.
        await(() -> detect.findViewById(R.id.vSelectAll).isShown());
        detect.findViewById(R.id.vSelectAll).performClick();
        Intent full = shadowOf(detect).getNextStartedActivity();
        assertEquals(SelectFullPhotoScanActivity.class.getName(), full.getComponent().getClassName());
        SelectFullPhotoScanActivity a = Robolectric.buildActivity(SelectFullPhotoScanActivity.class, full).setup().get();
        EditText edt = a.findViewById(R.id.edt);
        ImageView edit = a.findViewById(R.id.imgEdit);
        // The recognized text arrives with a leading space.
        assertEquals(" Hello world", edt.getText().toString());

        // The edit icon toggles the field. The first click enables it and shows the done icon; the
        // second disables it again and restores the edit icon, keeping the typed text.
        assertFalse(edt.isEnabled());
        edit.performClick();
        assertTrue(edt.isEnabled());
        assertEquals(R.drawable.ic_done, shadowOf(edit.getDrawable()).getCreatedFromResId());
        edt.setText("Hello world again");
        edit.performClick();
        assertFalse(edt.isEnabled());
        assertEquals(R.drawable.ic_edit2, shadowOf(edit.getDrawable()).getCreatedFromResId());

        a.findViewById(R.id.imgCopy).performClick();
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy takes the edited text, not the recognized one.
        assertEquals("Hello world again", cm.getPrimaryClip().getItemAt(0).getText().toString());
        a.findViewById(R.id.imgShare).performClick();
        // Sharing starts a chooser, and the actual send intent sits in its EXTRA_INTENT.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hello world again", share.getStringExtra(Intent.EXTRA_TEXT));

        String[] write = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        a.findViewById(R.id.imgSave).performClick();
        // Without the permission, saving only requests it and writes nothing, so the folder at
        // Const.PATH is either absent or empty.
        assertArrayEquals(write, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        File dir = new File(Const.PATH);
        assertTrue(!dir.exists() || dir.list().length == 0);
        shadowOf(app).grantPermissions(write);
        a.findViewById(R.id.imgSave).performClick();
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        // After the grant, a single file holds the edited text in UTF-8.
        assertEquals("Hello world again", new String(Files.readAllBytes(saved[0].toPath()), "UTF-8"));

        // commit() writes synchronously, so the English to Spanish pair is stored before translate
        // is clicked.
        app.getSharedPreferences("example.translator.simple.settings", 0).edit()
                .putString("lang", "English").putString("langR", "Spanish").commit();
        a.findViewById(R.id.imgTranslate).performClick();
        Intent tr = shadowOf(a).getNextStartedActivity();
        TranslatePhotoScanActivity t = Robolectric.buildActivity(TranslatePhotoScanActivity.class, tr).setup().get();
        TextView result = t.findViewById(R.id.tvResult);
        await(() -> result.getText().length() > 0);
        assertEquals("Hola Mundial otra vez", result.getText().toString());
        History h = HistoryHelper.getInstance(t).getAll().get(0);
        assertEquals("Hello world again", h.getInText());
        assertEquals(result.getText().toString(), h.getOutText());
        // The history row records the input, the shown result and es as the target code.
        assertEquals("es", h.getOutCode());
    }
}
