/*
 * Maps positions of the main pager to fragments: the translation page, the history page and the
 * settings page. The number of pages comes from the caller rather than from the switch in getItem.
 */
package com.evretix.CameraTranslator.PhotoScan.controller.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.evretix.CameraTranslator.PhotoScan.view.fragment.main.HistoryPhotoScanFragment;
import com.evretix.CameraTranslator.PhotoScan.view.fragment.main.SettingsPhotoScanFragment;
import com.evretix.CameraTranslator.PhotoScan.view.fragment.main.SimpleTransPhotoScanFragment;

public class MyPagerAdapter extends FragmentStatePagerAdapter {

  private int pageCount;

  /**
   * getCount reports pageCount exactly as passed, while getItem maps only positions 0 to 3.
   */
  public MyPagerAdapter(FragmentManager fm, int pageCount) {
    super(fm);
    this.pageCount = pageCount;
  }

  @Override
  public Fragment getItem(int position) {
    // FragmentStatePagerAdapter calls this when it needs a fresh page, so every call builds or
    // fetches a new fragment. Positions 2 and 3 each create their own SettingsPhotoScanFragment.
    switch (position) {
      case 0:
        return SimpleTransPhotoScanFragment.getInstance("");
      case 1:
        return HistoryPhotoScanFragment.getInstance();
      case 2:
        return new SettingsPhotoScanFragment();
      case 3:
        return new SettingsPhotoScanFragment();
      default:
        return null;
    }
  }

  @Override
  public int getCount() {
    return pageCount;
  }
}
