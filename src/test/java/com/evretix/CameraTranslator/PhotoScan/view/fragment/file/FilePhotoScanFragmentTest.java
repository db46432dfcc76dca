/*
 * Follows the PDF path from MainActivity's file picker to words recognized on the detect screen,
 * and checks that the file list's scan dialog closes when its activity is destroyed. The first
 * pass asks for storage permission and then stops at the network check. The next pass, with the
 * network back and the permission granted, opens an empty file list, and a result naming a missing
 * image gives a not-found toast. Once two PDFs are written, only the one outside VideoDownloader
 * is listed. Its chosen page then travels through the PDF viewer, the list, crop and
 * CameraPhotoScanActivity, whose canvas ends up holding the page's words.
 */
package com.evretix.CameraTranslator.PhotoScan.view.fragment.file;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evretix.CameraTranslator.PhotoScan.AppTestBase;
import com.evretix.CameraTranslator.PhotoScan.R;
import com.evretix.CameraTranslator.PhotoScan.controller.canvas.CustomCanvas;
import com.evretix.CameraTranslator.PhotoScan.view.activity.CameraPhotoScanActivity;
import com.evretix.CameraTranslator.PhotoScan.view.activity.CropPhotoScanActivity;
import com.evretix.CameraTranslator.PhotoScan.view.activity.MainActivity;
import com.evretix.CameraTranslator.PhotoScan.view.activity.file.FilePhotoScanActivity;
import com.evretix.CameraTranslator.PhotoScan.view.activity.file.PDFViewPhotoScanActivity;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp-xhdpi")
public class FilePhotoScanFragmentTest extends AppTestBase {

    @Test
    public void pdfPageEndsWithItsWordsOnTheDetectScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity sm = shadowOf(main);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        pickPdfItem(main);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, sm.getNextStartedActivityForResult().intent.getAction());
        ShadowActivity.PermissionsRequest req = sm.getLastRequestedPermission();
        // Calling the callback does not change the app's permission state; that is granted
        // separately once the network is restored.
        main.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{0});
        assertEquals(main.getString(R.string.network), ShadowToast.getTextOfLatestToast());
        // peek leaves the queue untouched; null means nothing was started for result after the
        // permission step.
        assertNull(sm.peekNextStartedActivityForResult());

        shadowOf(cm).setActiveNetworkInfo(net);
        shadowOf(main.getApplication()).grantPermissions(req.requestedPermissions);
        pickPdfItem(main);
        Intent files = sm.getNextStartedActivityForResult().intent;
        FilePhotoScanActivity list = Robolectric.buildActivity(FilePhotoScanActivity.class, files).setup().get();
        await(() -> list.findViewById(R.id.rl_empty).isShown());
        // A result whose image path does not exist must only show the file-not-found toast.
        sm.receiveResult(files, RESULT_OK, new Intent().putExtra("key_pdf_out_image", "/gone.jpg"));
        assertEquals(main.getString(R.string.file_not_found), ShadowToast.getTextOfLatestToast());

        File root = Environment.getExternalStorageDirectory();
        File pdf = writePdf(new File(root, "Docs/words.pdf"));
        // This file sits under VideoDownloader and must be left out, so the adapter holds a single
        // item.
        writePdf(new File(root, "VideoDownloader/skip.pdf"));
        pickPdfItem(main);
        files = sm.getNextStartedActivityForResult().intent;
        FilePhotoScanActivity list2 = Robolectric.buildActivity(FilePhotoScanActivity.class, files).setup().get();
        RecyclerView rv = list2.findViewById(R.id.rv_file);
        await(() -> rv.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, rv.getAdapter().getItemCount());
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("words.pdf", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // The size label is the byte length divided by 1024 with integer division, so a 1500 byte
        // file reads 1 KB.
        assertEquals(pdf.length() / 1024 + " KB", ((TextView) row.findViewById(R.id.tv_size)).getText().toString());
        row.performClick();

        Intent show = shadowOf(list2).getNextStartedActivityForResult().intent;
        PDFViewPhotoScanActivity view = Robolectric.buildActivity(PDFViewPhotoScanActivity.class, show).setup().get();
        // The viewer's current-page action sets the result that the list receives and forwards as
        // its own result before it finishes.
        shadowOf(view).clickMenuItem(R.id.action_get_current_page);
        shadowOf(list2).receiveResult(show, RESULT_OK, shadowOf(view).getResultIntent());
        assertTrue(list2.isFinishing());
        sm.receiveResult(files, RESULT_OK, shadowOf(list2).getResultIntent());

        // MainActivity sends the page image to crop first, then starts CameraPhotoScanActivity
        // with the cropped file.
        Intent cropIntent = sm.getNextStartedActivityForResult().intent;
        CropPhotoScanActivity crop = Robolectric.buildActivity(CropPhotoScanActivity.class, cropIntent).setup().get();
        shadowOf(crop).clickMenuItem(R.id.action_crop);
        sm.receiveResult(cropIntent, RESULT_OK, shadowOf(crop).getResultIntent());
        Robolectric.buildActivity(CameraPhotoScanActivity.class, sm.getNextStartedActivity()).setup();
        // Waiting until the static CustomCanvas.textTran is non-null lets recognition complete
        // before its words are checked.
        await(() -> CustomCanvas.textTran != null);
        assertTrue(CustomCanvas.textTran.contains("HELLO WORLD"));
    }

    @Test
    public void leavingDuringTheScanClosesItsDialog() {
        // A no-op executor keeps every AsyncTask from running, so the file scan never ends and its
        // wait dialog stays up until the activity is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        ActivityController<FilePhotoScanActivity> list = Robolectric.buildActivity(FilePhotoScanActivity.class).setup();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        list.destroy();
        assertFalse(wait.isShowing());
    }

    /**
     * Opens the file picker dialog and clicks its first row, which this test relies on being the
     * PDF entry.
     */
    private static void pickPdfItem(MainActivity main) throws Exception {
        main.findViewById(R.id.ivFile).performClick();
        RecyclerView items = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        await(() -> items.findViewHolderForAdapterPosition(0) != null);
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    /**
     * Writes a one-page PDF with HELLO WORLD in 48 point Helvetica Bold at 150, 400, creating the
     * parent folders first so that nested paths under external storage can be written.
     */
    private static File writePdf(File f) throws Exception {
        f.getParentFile().mkdirs();
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage();
            doc.addPage(page);
            try (PDPageContentStream s = new PDPageContentStream(doc, page)) {
                s.beginText();
                s.setFont(PDType1Font.HELVETICA_BOLD, 48);
                s.newLineAtOffset(150, 400);
                s.showText("HELLO WORLD");
                s.endText();
            }
            doc.save(f);
        }
        return f;
    }
}
