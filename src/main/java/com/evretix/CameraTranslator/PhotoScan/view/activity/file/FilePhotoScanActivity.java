/*
 * Shows a file list screen for files ending in ".pdf" by placing a FilePhotoScanFragment in the
 * container during onCreate; the up button closes the activity.
 */
package com.evretix.CameraTranslator.PhotoScan.view.activity.file;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.evretix.CameraTranslator.PhotoScan.R;
import com.evretix.CameraTranslator.PhotoScan.view.fragment.file.FilePhotoScanFragment;

public class FilePhotoScanActivity extends AppCompatActivity {
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_file);

        setupActionBar();

        loadFileFragment();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * replace removes whatever fragment already sits in the container, so a recreated activity
     * swaps the restored fragment for a fresh one rather than stacking two. The transaction is not
     * added to the back stack.
     */
    private void loadFileFragment() {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, FilePhotoScanFragment.getInstance(".pdf"))
                .commitAllowingStateLoss();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
