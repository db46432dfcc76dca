/*
 * Hosts one translation fragment built from the launching intent's "translate" string extra, and
 * closes itself on back or up once that fragment is shown. onCreate creates the fragment and hands
 * it to showFragment. showFragment records it as the current fragment and then adds or reveals it
 * in the container in a single transaction.
 */
package com.evretix.CameraTranslator.PhotoScan.view.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.evretix.CameraTranslator.PhotoScan.R;
import com.evretix.CameraTranslator.PhotoScan.view.fragment.main.SimpleTransPhotoScanFragment;

public class TranslatePhotoScanActivity extends AppCompatActivity {
    private FragmentManager fragmentManager;
    /**
     * Set by showFragment before its transaction runs; onBackPressed finishes the activity
     * whenever this is non-null.
     */
    private Fragment currentFragment;
    private SimpleTransPhotoScanFragment translateFragment;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_translate);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fragmentManager = getSupportFragmentManager();

        translateFragment = SimpleTransPhotoScanFragment.getInstance(getIntent().getStringExtra("translate"));
        showFragment(R.id.frame_translate, translateFragment);
    }

    /**
     * The class simple name is both the lookup tag and the tag and back-stack name used when
     * adding. So a second call with the same fragment class reuses the existing instance instead
     * of adding a duplicate.
     */
    private void showFragment(int containerResId, Fragment fragment) {
        currentFragment = fragment;

        Fragment existFragment = fragmentManager.findFragmentByTag(fragment.getClass().getSimpleName());
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (existFragment != null && currentFragment instanceof SimpleTransPhotoScanFragment) {
            for (Fragment f : fragmentManager.getFragments()) {
                if (f != null && !(existFragment instanceof SimpleTransPhotoScanFragment)) {
                    transaction.hide(f);
                }
            }
            existFragment.onResume();
            transaction.show(existFragment);
        } else if (existFragment == null) {
            // Add new fragment to container
            for (Fragment f : fragmentManager.getFragments()) {
                if (f != null) {
                    transaction.hide(f);
                }
            }
            transaction.add(containerResId, fragment, fragment.getClass().getSimpleName()).addToBackStack(fragment.getClass().getSimpleName());
        } else {
            transaction.show(existFragment);
        }
        // Committing with state loss lets the transaction run even after the activity state has
        // been saved, but then the change is not restored with that state.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        if (currentFragment == null) {
            super.onBackPressed();
        } else {
            finish();
        }
    }
}
