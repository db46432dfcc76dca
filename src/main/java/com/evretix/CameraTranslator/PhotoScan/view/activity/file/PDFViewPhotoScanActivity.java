/*
 * Displays a PDF whose path arrives in the intent under KEY_PDF_FILE_PATH, with horizontal paging,
 * and lets the user capture what is on screen. The capture action draws the root layout into a
 * bitmap, writes it as a JPEG to a temporary file and returns that path to the caller as an OK
 * result under KEY_PDF_OUT_IMAGE. An exception while starting the load closes the activity with no
 * result.
 */
package com.evretix.CameraTranslator.PhotoScan.view.activity.file;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.github.barteksc.pdfviewer.PDFView;
import com.evretix.CameraTranslator.PhotoScan.R;
import com.evretix.CameraTranslator.PhotoScan.controller.utils.FileUtils;
import com.evretix.CameraTranslator.PhotoScan.model.MyConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PDFViewPhotoScanActivity extends AppCompatActivity {
    private PDFView pdfView;
    private LinearLayout rootLayout;
    /**
     * Path of the last JPEG written; assigned only when a capture is attempted.
     */
    private String outputImagePath;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);
        setupActionBar();
        loadPdf();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void loadPdf() {
        rootLayout = findViewById(R.id.rootView);
        pdfView = findViewById(R.id.pdfView);
        // A missing extra gives a null path, and the File constructor throws for null, which lands
        // in the catch and finishes the activity.
        try {
            String pdfFilePath = getIntent().getStringExtra(MyConstants.KEY_PDF_FILE_PATH);
            // The listeners and the scroll handle are set to null, so only exceptions thrown while
            // building or starting the load reach the catch below.
            pdfView.fromFile(new File(pdfFilePath))
                    .enableSwipe(true)
                    .swipeHorizontal(true)
                    .enableDoubletap(true)
                    .defaultPage(0)
                    .onDraw(null)
                    .onLoad(null)
                    .onPageChange(null)
                    .onPageScroll(null)
                    .onError(null)
                    .enableAnnotationRendering(false)
                    .password(null)
                    .scrollHandle(null)
                .load();
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pdf, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_get_current_page) {
            saveCurrentPageAsImage();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void saveCurrentPageAsImage() {
        Log.d("PDFViewPhotoScan", rootLayout.getWidth() + ":" + rootLayout.getHeight());
        // Captures the root layout as currently drawn, at its on-screen pixel size, rather than
        // rendering the PDF page itself.
        Bitmap bitmap = Bitmap.createBitmap(rootLayout.getWidth(), rootLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        rootLayout.draw(canvas);
        try {
            outputImagePath = FileUtils.getInstance().createTempFile();
            FileOutputStream out = new FileOutputStream(outputImagePath);
            // Quality 100 is the highest JPEG setting; the stream is flushed and closed before the
            // path is handed back.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            Intent intent = new Intent();
            intent.putExtra(MyConstants.KEY_PDF_OUT_IMAGE, outputImagePath);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } catch (FileNotFoundException e) {
            finish();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
