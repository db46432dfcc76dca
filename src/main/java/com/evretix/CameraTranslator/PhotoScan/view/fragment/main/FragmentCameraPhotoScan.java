/*
 * Offers two image sources and chains three activity results. The camera or the gallery yields an
 * image path, which goes to CropPhotoScanActivity under KEY_INTENT_CROP. The crop result comes
 * back under the same key and is passed to CameraPhotoScanActivity.onFragment. All three requests
 * return to onActivityResult, which tells them apart by request code and ignores cancelled or
 * empty results. Camera photos are first written to a temp JPEG, because the crop screen takes a
 * path rather than a bitmap.
 */
package com.evretix.CameraTranslator.PhotoScan.view.fragment.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evretix.CameraTranslator.PhotoScan.R;
import com.evretix.CameraTranslator.PhotoScan.controller.utils.FileUtils;
import com.evretix.CameraTranslator.PhotoScan.controller.utils.PathUtil;
import com.evretix.CameraTranslator.PhotoScan.model.MyConstants;
import com.evretix.CameraTranslator.PhotoScan.view.activity.CameraPhotoScanActivity;
import com.evretix.CameraTranslator.PhotoScan.view.activity.CropPhotoScanActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;

/**
 * The camera screen: takes a photo with the camera app or picks one from the gallery, sends it to
 * the crop screen, and hands the cropped image to the detect screen.
 */
public class FragmentCameraPhotoScan extends Fragment implements View.OnClickListener {

    /**
     * A factory with no arguments; the fragment keeps no state of its own between results.
     */
    public static FragmentCameraPhotoScan newInstance() {
        return new FragmentCameraPhotoScan();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        view.findViewById(R.id.btnTakePhoto).setOnClickListener(this);
        view.findViewById(R.id.btnGallery).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTakePhoto:
                takePhoto();
                break;
            case R.id.btnGallery:
                pickImage();
                break;
        }
    }

    /**
     * Without EXTRA_OUTPUT the camera app returns the photo as the "data" extra bitmap.
     */
    private void takePhoto() {
        try {
            // The bitmap returned this way is a small thumbnail rather than the full-size photo.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), MyConstants.REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            // ActivityNotFoundException is thrown when no app handles ACTION_IMAGE_CAPTURE;
            // catching it turns that case into a toast.
            Toast.makeText(getActivity(), getString(R.string.no_camera_app), Toast.LENGTH_SHORT).show();
        }
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // ACTION_PICK on the external images collection returns a content Uri, which PathUtil
        // later turns into a path.
        startActivityForResult(intent, MyConstants.REQUEST_GALLERY);
    }

    private void cropImage(String imagePath) {
        Intent intent = new Intent(getActivity(), CropPhotoScanActivity.class);
        intent.putExtra(MyConstants.KEY_INTENT_CROP, imagePath);
        // The same key is read back from the crop result in onActivityResult.
        startActivityForResult(intent, MyConstants.REQUEST_CROP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The check after super makes any cancelled or data-less result a no-op for all three
        // request codes.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case MyConstants.REQUEST_CAMERA:
                Bundle extras = data.getExtras();
                // A missing extras bundle or "data" key gives null, and then nothing happens.
                Bitmap photo = extras == null ? null : (Bitmap) extras.get("data");
                if (photo != null) {
                    String path = savePhoto(photo);
                    // A failed write gives null, and the crop screen is not opened.
                    if (path != null) {
                        cropImage(path);
                    }
                }
                break;
            case MyConstants.REQUEST_GALLERY:
                Uri uri = data.getData();
                // getActivity() is null once the fragment is detached, and PathUtil needs a
                // context for its query.
                if (uri != null && getActivity() != null) {
                    try {
                        // A Uri that PathUtil cannot resolve gives null, and the pick is dropped
                        // without a message.
                        String path = PathUtil.getPath(getActivity(), uri);
                        if (path != null) {
                            cropImage(path);
                        }
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case MyConstants.REQUEST_CROP:
                String croppedPath = data.getStringExtra(MyConstants.KEY_INTENT_CROP);
                if (croppedPath != null) {
                    // onFragment is a static field on CameraPhotoScanActivity; this call requires
                    // it to be set by the time the crop result arrives.
                    CameraPhotoScanActivity.onFragment.getFragment(croppedPath);
                }
                break;
        }
    }

    /**
     * Writes the photo as a JPEG to a new temp file and gives its path, or null if writing fails.
     */
    private String savePhoto(Bitmap photo) {
        // Each photo gets a fresh temp file, so earlier photos are never overwritten.
        // createTempFile throws rather than returning null.
        String path = FileUtils.getInstance().createTempFile();
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                // Quality 100 is the highest JPEG setting, so recompression loses as little of the
                // thumbnail as possible.
                photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                // close runs even if compress throws. A close failure lands in the catch, and the
                // method returns null.
                out.close();
            }
            return path;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
