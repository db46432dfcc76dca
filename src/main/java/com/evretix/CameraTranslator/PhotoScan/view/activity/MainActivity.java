/*
 * Main screen with three icon tabs bound to a ViewPager, which shows a warning dialog when no
 * network reports connected. On create it also fetches remote config through the shared
 * MyApplication instance; on success it activates the values, copies two strings into Const and,
 * when present and numeric, the two prompt thresholds into MyConstants. After every completed
 * fetch, successful or not, it calls AppRater.app_launched, so the rating check uses whichever
 * thresholds are in place. A fetch failure is only logged.
 */
package com.evretix.CameraTranslator.PhotoScan.view.activity;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.evretix.CameraTranslator.PhotoScan.MyApplication;
import com.evretix.CameraTranslator.PhotoScan.R;
import com.evretix.CameraTranslator.PhotoScan.controller.adapter.MyPagerAdapter;
import com.evretix.CameraTranslator.PhotoScan.controller.utils.AppRater;
import com.evretix.CameraTranslator.PhotoScan.controller.utils.Const;
import com.evretix.CameraTranslator.PhotoScan.model.MyConstants;

/**
 * The type Main activity.
 */
public class MainActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    public ViewPager viewPager;


    /**
     * Warns when there is no network, sets up the tabs and fetches the remote config
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (!isNetworkAvailable()) {
            new MaterialDialog.Builder(this)
                    .title(getString(R.string.warning))
                    .content(getString(R.string.no_internet))
                    .positiveText(getString(R.string.ok))
                    .show();

        }

        setupTabs();
        fetchCallback(this);
    }

    public void fetchCallback(final  Activity activity){
        // Values cached for up to 3600 seconds, one hour, are reused instead of fetched again;
        // developer mode sets 0 so every launch fetches.
        long cacheExpiration = 3600;
        if (MyApplication.mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }
        MyApplication.mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Makes the fetched values active before they are read below, so the
                            // reads return the new set.
                            MyApplication.mFirebaseRemoteConfig.activateFetched();

                            // These static fields are replaced for every later reader in the
                            // process.
                            Const.TRANSLATE_GOOGLE =MyApplication.mFirebaseRemoteConfig.getString("TRANSLATE_GOOGLE");
                            Const.getDataParam =MyApplication.mFirebaseRemoteConfig.getString("getDataParam");

                            Log.i("TRANSLATE_GOOGLE",Const.TRANSLATE_GOOGLE +"   : "+Const.getDataParam);

                            // Overwrites only when the value is present and not the text "null",
                            // so otherwise the default of 0 stays. A value that is not a plain
                            // integer string keeps the default too.
                            if (MyApplication.mFirebaseRemoteConfig.getString("DAYS_UNTIL_PROMPT")!=null&&
                                    !MyApplication.mFirebaseRemoteConfig.getString("DAYS_UNTIL_PROMPT").equals("null")&&
                                    !MyApplication.mFirebaseRemoteConfig.getString("DAYS_UNTIL_PROMPT").isEmpty()) {
                                try { MyConstants.DAYS_UNTIL_PROMPT = Integer.parseInt(MyApplication.mFirebaseRemoteConfig.getString("DAYS_UNTIL_PROMPT")); } catch (NumberFormatException ignored) { }


                            }

                            // Same rule as DAYS_UNTIL_PROMPT: e.g. "3" sets 3, while "", "null" or
                            // "3x" leaves the previous value.
                            if (MyApplication.mFirebaseRemoteConfig.getString("LAUNCHES_UNTIL_PROMPT")!=null&&
                                    !MyApplication.mFirebaseRemoteConfig.getString("LAUNCHES_UNTIL_PROMPT").equals("null")&&
                                    !MyApplication.mFirebaseRemoteConfig.getString("LAUNCHES_UNTIL_PROMPT").isEmpty()){
                                try { MyConstants.LAUNCHES_UNTIL_PROMPT = Integer.parseInt(MyApplication.mFirebaseRemoteConfig.getString("LAUNCHES_UNTIL_PROMPT")); } catch (NumberFormatException ignored) { }
                            }
                            Log.d("MyConstants",MyConstants.DAYS_UNTIL_PROMPT+":"+MyConstants.LAUNCHES_UNTIL_PROMPT);
                        } else {
                            Log.d("mFirebaseRemoteConfig","false");
                        }
                        // Runs inside onComplete, so the rating check waits for the fetch and sees
                        // any updated thresholds.
                        AppRater.app_launched(MainActivity.this);

                    }
                })
                .addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        // The complete listener also fires for a failed task, so AppRater still
                        // runs; this one only logs.
                        Log.d("mFirebaseRemoteConfig","false:"+e.getMessage());
                    }
                });

    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // Lists every network; one in CONNECTED state is enough to return true.
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupTabs() {
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.pager);

        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_main_simple));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_main_history));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_main_settings));
        // With three pages, a limit of 3 keeps every tab's fragment alive while off screen.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final MyPagerAdapter pagerAdapter = new MyPagerAdapter
                (getSupportFragmentManager(), tabLayout.getTabCount());

        viewPager.setAdapter(pagerAdapter);
        // This moves the tab indicator when the pager is swiped, and the tab listener below moves
        // the pager when a tab is tapped, keeping the two in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                try {
                    // Calls onResume on whatever fragment the adapter's getItem returns for that
                    // position, so the page can refresh; any exception is printed and ignored.
                    pagerAdapter.getItem(tab.getPosition()).onResume();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

}
