/*
 * Supplies pages to a file-browsing pager. Each page is a FilePhotoScanFragment that receives a
 * "pattern" string through its arguments Bundle.
 */
package com.evretix.CameraTranslator.PhotoScan.controller.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.evretix.CameraTranslator.PhotoScan.view.fragment.file.FilePhotoScanFragment;

public class FilePagerAdapter extends FragmentStatePagerAdapter {

  private int pageCount;

  /**
   * The count is stored as given and returned by getCount; getItem builds a fragment only for
   * position 0, whose pattern is ".pdf".
   */
  public FilePagerAdapter(FragmentManager manager, int pageCount) {
    super(manager);
    this.pageCount = pageCount;
  }

  @Override
  public Fragment getItem(int position) {
    FilePhotoScanFragment f = new FilePhotoScanFragment();
    Bundle b = new Bundle();
    switch (position) {
      case 0 :
        b.putString("pattern", ".pdf");
        f.setArguments(b);
        break;
      default:
        return null;
    }
    return f;
  }

  @Override
  public int getCount() {
    return pageCount;
  }
}
