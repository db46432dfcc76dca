package com.evretix.CameraTranslator.PhotoScan.view.activity;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evretix.CameraTranslator.PhotoScan.AppTestBase;
import com.evretix.CameraTranslator.PhotoScan.R;
import com.evretix.CameraTranslator.PhotoScan.controller.utils.Const;
import com.evretix.CameraTranslator.PhotoScan.model.MyConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTestBase {

    @Test
    public void launcherShowsThreeTabsAndTheTranslateScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.etSource).isShown());

        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.tvLetTrans).isShown());

        await(() -> Const.checkFirebaseSuccessful());
        assertTrue(Const.TRANSLATE_GOOGLE.endsWith("/translate?client=gtx"));
        assertTrue(Const.getDataParam.endsWith("/vision"));
        assertEquals(2, MyConstants.LAUNCHES_UNTIL_PROMPT);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pager).getVisibility());
    }
}
