/*
 * Lets the user crop and rotate an image whose file path arrives in the KEY_INTENT_CROP extra,
 * then writes the crop to a new temp file and returns that path under the same key with RESULT_OK.
 * onCreate must run setupActionBar, readImagePath and loadImage in that order, since loadImage
 * decodes from the path read just before. Leaving by the home button or through a failed save
 * finishes without setting a result, which the caller receives as cancelled.
 */
package com.evretix.CameraTranslator.PhotoScan.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.edmodo.cropper.CropImageView;
import com.evretix.CameraTranslator.PhotoScan.R;
import com.evretix.CameraTranslator.PhotoScan.controller.utils.FileUtils;
import com.evretix.CameraTranslator.PhotoScan.model.MyConstants;

import java.io.File;
import java.io.FileOutputStream;

public class CropPhotoScanActivity extends AppCompatActivity {

    private CropImageView cropImageView;
    private String imagePath = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        setupActionBar();
        readImagePath();
        loadImage();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void readImagePath() {

        try {
            // If reading the extra throws, finish is requested, but onCreate still goes on to
            // loadImage.
            imagePath = getIntent().getStringExtra(MyConstants.KEY_INTENT_CROP);

        } catch (Exception e) {
            finish();
        }
    }

    private void loadImage() {

        cropImageView = findViewById(R.id.CropImageView);
        cropImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha, e.g. a 4000x3000 photo
        // needs about 24 MB instead of 48 MB.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        // decodeFile returns null when the path is null or cannot be decoded.
        Bitmap img = BitmapFactory.decodeFile(imagePath, options);
        cropImageView.setImageBitmap(img);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_crop, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        if (id == R.id.action_crop) {
            saveCroppedImage();
            return true;
        }

        if (id == R.id.action_rotate) {
            rotateImage();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void rotateImage() {
        if (cropImageView != null) {
            // Each tap turns the image a further 90 degrees.
            cropImageView.rotateImage(90);
        }
    }

    private void saveCroppedImage() {
        Bitmap croppedBitmap = cropImageView.getCroppedImage();

        // The crop goes to a new temp file, leaving the source image untouched.
        String path = FileUtils.getInstance().createTempFile();
        File f = new File(path);
        try {
            FileOutputStream outputStream = new FileOutputStream(f);
            // Quality 100 is the highest JPEG setting.
            croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();

            Intent returnIntent = new Intent();
            // The caller reads the cropped file path back under the same key it used to send the
            // source path.
            returnIntent.putExtra(MyConstants.KEY_INTENT_CROP, path);

            setResult(Activity.RESULT_OK, returnIntent);
            finish();

        } catch (Exception ex) {
            // Any failure while writing closes the screen without setting a result.
            finish();
        }
    }
}
