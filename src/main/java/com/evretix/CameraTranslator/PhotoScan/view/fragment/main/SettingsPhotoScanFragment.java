/*
 * Inflates the settings layout and routes taps on its two rows. One row opens this app's store
 * page through AppRater.openStore; the other opens MyConstants.URL_POLICY in whichever app handles
 * ACTION_VIEW for that link.
 */
package com.evretix.CameraTranslator.PhotoScan.view.fragment.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evretix.CameraTranslator.PhotoScan.R;
import com.evretix.CameraTranslator.PhotoScan.controller.utils.AppRater;
import com.evretix.CameraTranslator.PhotoScan.model.MyConstants;

/**
 * The settings tab: rate the app in the store, or read the privacy policy.
 */
public class SettingsPhotoScanFragment extends Fragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        view.findViewById(R.id.tvRate).setOnClickListener(this);
        view.findViewById(R.id.tvPolicy).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvRate:
                // openStore takes the package name from this context, so the page opened is this
                // app's own.
                AppRater.openStore(getActivity());
                break;
            case R.id.tvPolicy:
                // A plain ACTION_VIEW intent, so the system opens the default handler for the link
                // or asks the user to choose one.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MyConstants.URL_POLICY)));
                break;
        }
    }
}
