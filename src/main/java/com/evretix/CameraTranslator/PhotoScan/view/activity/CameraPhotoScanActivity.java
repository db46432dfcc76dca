/*
 * Hosts one fragment container that shows either the camera screen or the detection screen for an
 * image path. A static OnFragment callback, set anew in each onCreate, lets other code push the
 * detection fragment for a given path, and a launch with a "path" extra goes straight there. The
 * atCameraScreen flag records which screen is shown, so Back either replaces detection with a new
 * camera fragment or leaves the activity.
 */
package com.evretix.CameraTranslator.PhotoScan.view.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.evretix.CameraTranslator.PhotoScan.R;
import com.evretix.CameraTranslator.PhotoScan.controller.listener.OnFragment;
import com.evretix.CameraTranslator.PhotoScan.view.fragment.main.FragmentCameraPhotoScan;
import com.evretix.CameraTranslator.PhotoScan.view.fragment.main.FragmentDetectPhotoScan;

public class CameraPhotoScanActivity extends AppCompatActivity {

    private FragmentManager fragmentManager;
    private Fragment currentFragment;
    private boolean atCameraScreen = true;
    /**
     * Static, so it keeps a reference to the most recently created activity through the anonymous
     * class; callers reach pushFragment through it.
     */
    public static OnFragment onFragment;

    /**
     * Call when activity start
     * @param savedInstanceState
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        //Lock orientation to portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();

        fragmentManager = getSupportFragmentManager();
        onFragment = new OnFragment() {
            @Override
            public void getFragment(String path) {
                pushFragment(FragmentDetectPhotoScan.newInstance(path));
            }
        };

            // After recreation this finds the fragment the system restored; on a fresh start the
            // container is empty and this is null.
            currentFragment = fragmentManager.findFragmentById(R.id.container);

        // Only on a fresh start; after recreation the fragment manager puts back the previous
        // fragment itself.
        if (savedInstanceState == null) {
            String path = getIntent().getStringExtra("path");
            if (TextUtils.isEmpty(path)) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, FragmentCameraPhotoScan.newInstance()).commit();
            } else {
                onFragment.getFragment(path);
            }
        }

    }

    @SuppressLint("ResourceType")
    private void replaceFragment(Fragment newFragment) {
        // commitAllowingStateLoss lets the swap happen even after state was saved, at the cost of
        // not keeping it across recreation; a finishing activity skips the swap.
        if (!isFinishing()) {
            fragmentManager.beginTransaction()
                    .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                            android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                    .replace(R.id.container, newFragment)
                    .commitAllowingStateLoss();
        }
    }


    /**
     * Replace the current fragment, sliding in from the right
     * @param newFragment
     */
    private void pushFragment(Fragment newFragment) {
        if (!isFinishing()) {
            // Marks that Back should now return to the camera instead of leaving.
            atCameraScreen = false;
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_right,
                    R.anim.slide_out_left).replace(R.id.container, newFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Call when click back button from device
     */
    @Override
    public void onBackPressed() {

        String path = getIntent().getStringExtra("path");
        // Launched directly with a path there is no camera screen to go back to, so Back closes
        // the activity.
        if (!TextUtils.isEmpty(path)) {
            finish();
            return;
        }


        if (atCameraScreen) {
            super.onBackPressed();
        } else {
            // A fresh camera fragment replaces the current one, since neither transaction adds to
            // the back stack.
            replaceFragment(FragmentCameraPhotoScan.newInstance());
            atCameraScreen = true;
        }
    }

}
