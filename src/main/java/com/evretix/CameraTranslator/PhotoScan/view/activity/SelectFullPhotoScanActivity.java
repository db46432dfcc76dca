/*
 * Shows text passed in the "full" extra in an EditText and routes six buttons through one onClick:
 * back, copy, edit toggle, save, share and translate. Copy, share, translate and save all read the
 * EditText's current content, so edits carry into each, and the ControllerCamera singleton does
 * the actual work. A keyboard listener hides the bottom bar while the soft keyboard shows. Saving
 * needs storage write permission; when it is missing the permission is only requested and nothing
 * is written.
 */
package com.evretix.CameraTranslator.PhotoScan.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evretix.CameraTranslator.PhotoScan.R;
import com.evretix.CameraTranslator.PhotoScan.controller.utils.Const;
import com.evretix.CameraTranslator.PhotoScan.controller.utils.ControllerCamera;
import com.evretix.CameraTranslator.PhotoScan.controller.utils.KeyboardUtils;

import java.io.File;

/**
 * Shows the full recognized text for editing, copying, sharing, saving and translating
 */
public class SelectFullPhotoScanActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView resultText;
    private ImageView backButton;
    private EditText editText;
    private  ImageView copyButton;
    private ImageView editButton;
    private  ImageView saveButton;
    private ImageView shareButton;
    private ImageView translateButton;
    private String fullText;
    private LinearLayout bottomView;
    /**
     * Request code sent with the storage permission request.
     */
    private static int writePermissionRequestCode = 101;
    private ControllerCamera controllerCamera;
    /**
     * Tracks whether the field is in edit mode; toggleEditMode flips it together with the icon,
     * keyboard and enabled state.
     */
    private boolean editing = false;


    /**
     * Call when activity start and call bindViews to create instance view
     * @param savedInstanceState
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_full);
        getSupportActionBar().hide();
        bindViews();

        backButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        translateButton.setOnClickListener(this);


    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void bindViews(){
        resultText = findViewById(R.id.txtResult);
        backButton = findViewById(R.id.imgBack);
        editText = findViewById(R.id.edt);
        copyButton = findViewById(R.id.imgCopy);
        editButton = findViewById(R.id.imgEdit);
        saveButton = findViewById(R.id.imgSave);
        shareButton = findViewById(R.id.imgShare);
        translateButton = findViewById(R.id.imgTranslate);
        bottomView = findViewById(R.id.viewBottom);
        // The same singleton is fetched again in onClick for copy, share and translate.
        controllerCamera = ControllerCamera.getInstance(this);

        // An absent extra gives null here.
        fullText = getIntent().getStringExtra("full");

        editText.setText(fullText);

        KeyboardUtils.addKeyboardToggleListener(this, new KeyboardUtils.SoftKeyboardToggleListener() {
            @Override
            public void onToggleSoftKeyboard(boolean isVisible) {

                // Visible keyboard hides the bar to leave room for typing; a hidden keyboard
                // brings it back.
                setBottomBarVisible(isVisible);
            }
        });

    }

    @Override
    public void onClick(View view) {
      switch (view.getId()){
          case R.id.imgBack:
              onBackPressed();
              break;

          case R.id.imgCopy:
              ControllerCamera.getInstance(this).copyText(editText.getText().toString());
              break;

          case R.id.imgEdit:
              toggleEditMode();
              break;

          case R.id.imgSave:
              saveToFile();
              break;

          case R.id.imgShare:
              ControllerCamera.getInstance(this).shareText(editText.getText().toString());
              break;

          case R.id.imgTranslate:
              ControllerCamera.getInstance(this).translateFull(editText.getText().toString());
              break;
      }
    }

    private void toggleEditMode(){
        // Leaving edit mode: icon back to edit, keyboard hidden, field disabled.
        if (editing){
            editing = false;
            editButton.setImageResource(R.drawable.ic_edit2);
            hideKeyboard();
            editText.setEnabled(false);
        }else{
            // Puts the cursor after the last character, e.g. at 42 for 42 characters of text,
            // before the keyboard appears.
            editText.setSelection(editText.getText().toString().length());
            showKeyboard();
            editButton.setImageResource(R.drawable.ic_done);
            editText.setEnabled(true);
            editing = true;
        }
    }

    // Hides the bottom bar while the soft keyboard is shown
    private void setBottomBarVisible(boolean b) {
        if (b) bottomView.setVisibility(View.GONE);
        else bottomView.setVisibility(View.VISIBLE);
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard for the window; hideKeyboard closes it when edit mode
        // ends.
        imm.toggleSoftInputFromWindow(editText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private void saveToFile() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without permission only the request is made, so the text is written on a later tap once
        // it is granted.
        if (result != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    writePermissionRequestCode);
        }else {

            File path = new File(Const.PATH);
            if (!path.exists()) {
                // Creates the folder and any missing parents before writeToFile runs.
                path.mkdirs();
            }
            controllerCamera.writeToFile(editText.getText().toString(), this);
        }
    }

    /**
     * @param requestCode requires int
     * @param resultCode requires int status.
     * @param result result data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result){
        // Only passes the result on to the superclass.
        super.onActivityResult(requestCode, resultCode, result);
    }

}
