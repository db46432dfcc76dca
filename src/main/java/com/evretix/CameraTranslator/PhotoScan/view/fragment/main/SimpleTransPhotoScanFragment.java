/*
 * Runs a text translation screen: the user picks source and target languages from two spinners,
 * types or dictates text, and TranslateAsync writes the translation into the result view. Other
 * buttons speak, copy or share either side, or start camera, gallery or file flows. Those flows
 * return through onActivityResult, where picked images are cropped and the crop opens the camera
 * screen. restoreLanguages rebuilds the two Language holders from private preferences, and
 * saveLanguages writes them back on pause. Camera, file, image and speech taps share one stored
 * timestamp that decides whether an interstitial is shown first. Ads load only after the consent
 * check reports a status.
 */
package com.evretix.CameraTranslator.PhotoScan.view.fragment.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.evretix.CameraTranslator.PhotoScan.MyApplication;
import com.evretix.CameraTranslator.PhotoScan.R;
import com.evretix.CameraTranslator.PhotoScan.controller.async.SpeechAsync;
import com.evretix.CameraTranslator.PhotoScan.controller.async.TranslateAsync;
import com.evretix.CameraTranslator.PhotoScan.controller.utils.AdConsent;
import com.evretix.CameraTranslator.PhotoScan.controller.utils.AdConsentListener;
import com.evretix.CameraTranslator.PhotoScan.controller.utils.Const;
import com.evretix.CameraTranslator.PhotoScan.controller.utils.KeyboardUtils;
import com.evretix.CameraTranslator.PhotoScan.controller.utils.PathUtil;
import com.evretix.CameraTranslator.PhotoScan.controller.utils.Utils;
import com.evretix.CameraTranslator.PhotoScan.model.LangConstants;
import com.evretix.CameraTranslator.PhotoScan.model.Language;
import com.evretix.CameraTranslator.PhotoScan.model.MyConstants;
import com.evretix.CameraTranslator.PhotoScan.view.activity.CameraPhotoScanActivity;
import com.evretix.CameraTranslator.PhotoScan.view.activity.CropPhotoScanActivity;
import com.evretix.CameraTranslator.PhotoScan.view.activity.file.FilePhotoScanActivity;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Serves as its own click and editor-action listener, so onClick dispatches on the tapped view's
 * id and onEditorAction reacts to the keyboard's search key.
 */
public class SimpleTransPhotoScanFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener {

    private View resultContainer;
    private TextView resultText;
    private ImageView resultVolumeButton;
    private ImageView resultCopyButton;
    private ImageView resultShareButton;
    private ImageView sourceVolumeButton;
    private ImageView sourceCopyButton;
    private ImageView sourceShareButton;
    private   LinearLayout adContainer;
    private AdView adView;
    private InterstitialAd interstitialAd;
    /**
     * Millisecond timestamps for the ad throttle: lastClickTime is read from the shared
     * lastTimeMillis preference just before that preference is overwritten with currentClickTime.
     */
    long lastClickTime;
    long currentClickTime;
    AdConsent adConsent;

    /**
     * Parallel arrays in which index i of names, codes and flags describes one language; the
     * source side uses the full constant tables, including their first entry.
     */
    private String[] sourceLangNames;
    private String[] sourceLangCodes;
    private int[] sourceLangFlags;

    /**
     * Copies of the constant tables without their first entry, so result position p matches source
     * position p + 1; for example result index 0 is constants index 1.
     */
    private String[] resultLangNames;
    private String[] resultLangCodes;
    private int[] resultLangFlags;

    private MaterialSpinner sourceSpinner;
    private MaterialSpinner resultSpinner;

    private ImageView sourceFlag;
    private ImageView resultFlag;
    private TextView sourceLangLabel;
    private TextView resultLangLabel;
    /**
     * Mutable holders that the spinner listeners and swapLanguages edit in place, and that
     * restoreLanguages replaces with new objects.
     */
    private Language sourceLanguage;
    private Language resultLanguage;
    private ImageView swapButton;

    private EditText sourceEditText;
    private ImageView clearButton;
    private ImageView speakButton;
    private ImageView runButton;
    private ImageView cameraButton;


    /**
     * Request code for the speech recognizer; onActivityResult switches on it, so it must stay a
     * compile-time constant distinct from the other codes.
     */
    private final int speechRequestCode = 1;
    /**
     * Text passed in through getInstance; when it is non-empty, setupLanguages fills the input
     * with it and translates immediately.
     */
    private String initialText;
    private ImageView fileButton;
    private ImageView imageButton;
    int state = 0;

    /**
     * Distinct request codes: 212 marks the gallery pick, 214 the storage permission asked before
     * that pick, and 213 the storage permission asked before the file picker.
     */
    private final int imageRequestCode = 212;
    private final int storagePermissionRequestCode = 214;
    private final int filePermissionRequestCode = 213;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("lifecycle","onCreate");
        // Expects the fragment to be built through getInstance, which stores this argument; the
        // cast gives null if the key was never set.
        initialText = (String) getArguments().getSerializable("translate");
    }

    /**
     * Stores the text as a fragment argument rather than a field, so it is still available when
     * the system recreates the fragment from its saved arguments bundle.
     */
    public static SimpleTransPhotoScanFragment getInstance(String translate) {
        SimpleTransPhotoScanFragment simpleTransPhotoScanFragment = new SimpleTransPhotoScanFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("translate", translate);
        simpleTransPhotoScanFragment.setArguments(bundle);
        return simpleTransPhotoScanFragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("lifecycle","onCreateView");
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_simple_trans, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("lifecycle","onViewCreated");
        // initViews must run first: setupLanguages uses the spinners, labels and result views that
        // initViews looks up.
        initViews(view);
        setupLanguages();

    }

    private void initViews(final View view) {
        // Initializes the ads library with the app id before any banner or interstitial request is
        // built.
        MobileAds.initialize(view.getContext(), getResources().getString(R.string.ads_id));
        // Banner and interstitial requests wait for this callback, so nothing loads until the
        // consent status is known; the callback rereads the status from ConsentInformation rather
        // than using the parameter.
        adConsent = new AdConsent(getActivity(), new AdConsentListener() {
            @Override
            public void onConsentUpdate(ConsentStatus consentStatus) {
                if (ConsentInformation.getInstance(getActivity()).getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {
                    loadNonPersonalizedBanner();
                } else {
                    loadBanner();
                }
                loadInter();
            }
        });

        // Starts the consent check; ads are requested later from the listener above, not from this
        // call.
        adConsent.checkForConsent();

        sourceSpinner = view.findViewById(R.id.spSource);
        resultSpinner = view.findViewById(R.id.spResult);

        adContainer = view.findViewById(R.id.view);
        sourceFlag = view.findViewById(R.id.ivFlag);
        sourceLangLabel = view.findViewById(R.id.tvLang);
        resultFlag = view.findViewById(R.id.ivFlagR);
        resultLangLabel = view.findViewById(R.id.tvLangR);
        swapButton = view.findViewById(R.id.ivSwap);
        swapButton.setOnClickListener(this);
        sourceEditText = view.findViewById(R.id.etSource);
        sourceEditText.setOnEditorActionListener(this);
        clearButton = view.findViewById(R.id.ivClear);
        clearButton.setOnClickListener(this);
        speakButton = view.findViewById(R.id.ivSpeak);
        speakButton.setOnClickListener(this);
        runButton = view.findViewById(R.id.ivRun);
        runButton.setOnClickListener(this);
        cameraButton = view.findViewById(R.id.ivCamera);
        cameraButton.setOnClickListener(this);
        fileButton = view.findViewById(R.id.ivFile);
        fileButton.setOnClickListener(this);
        imageButton = view.findViewById(R.id.ivImage);
        imageButton.setOnClickListener(this);

        resultContainer = view.findViewById(R.id.vResult);
        // The result panel stays hidden until a translation is started, which makes it visible.
        resultContainer.setVisibility(View.INVISIBLE);
        resultText = view.findViewById(R.id.tvResult);
        resultVolumeButton = view.findViewById(R.id.ivVolume);
        resultVolumeButton.setOnClickListener(this);
        resultCopyButton = view.findViewById(R.id.ivCopy);
        resultCopyButton.setOnClickListener(this);
        resultShareButton = view.findViewById(R.id.ivShare);
        resultShareButton.setOnClickListener(this);

        sourceVolumeButton = view.findViewById(R.id.ivVolumeSource);
        sourceVolumeButton.setOnClickListener(this);
        sourceCopyButton = view.findViewById(R.id.ivCopySource);
        sourceCopyButton.setOnClickListener(this);
        sourceShareButton = view.findViewById(R.id.ivShareSource);
        sourceShareButton.setOnClickListener(this);
    }

    /**
     * Keeps a single interstitial in the field: returns early if the current one is already loaded
     * or the fragment has no activity, otherwise replaces it with a new ad and starts loading.
     */
    public void loadInter(){

        if (interstitialAd != null){
            if (interstitialAd.isLoaded()){
                return;
            }
        }

        if (getActivity() == null){
            return;
        }

        interstitialAd = new InterstitialAd(getActivity());
        AdRequest adRequest ;
        Log.d("loadInter", "" +ConsentInformation.getInstance(getActivity()).getConsentStatus());
        // When consent is non-personalized, the npa extra set to 1 is attached for the AdMob
        // adapter so the request asks for non-personalized ads; otherwise a plain request is used.
        if (ConsentInformation.getInstance(getActivity()).getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        interstitialAd.setAdUnitId(getResources().getString(R.string.ads_interstitial_id));
        interstitialAd.loadAd(adRequest);


    }
    /**
     * Loads a personalized banner into the AdView found inside the ad container.
     */
    private void loadBanner() {
        adView = adContainer.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Same banner load as loadBanner, but with the npa extra set to 1 so the request is
     * non-personalized.
     */
    private void loadNonPersonalizedBanner() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        adView = adContainer.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        adView.loadAd(adRequest);
    }

    /**
     * Builds the language lists, wires both spinners, restores the saved languages and optionally
     * translates the passed-in text.
     */
    private void setupLanguages() {
        sourceLangNames = LangConstants.arrLang;
        sourceLangCodes = LangConstants.arrCode;
        sourceLangFlags = LangConstants.arrFlag;
        resultLangNames = Arrays.copyOfRange(LangConstants.arrLang,1, LangConstants.arrLang.length) ;
        resultLangCodes = Arrays.copyOfRange(LangConstants.arrCode,1,LangConstants.arrCode.length);
        resultLangFlags = Arrays.copyOfRange(LangConstants.arrFlag,1,LangConstants.arrFlag.length);

        sourceSpinner.setItems(sourceLangNames);
        resultSpinner.setItems(resultLangNames);
        sourceSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                selectItem(view, position, id, (String) item);
            }

            // position indexes the spinner's own list, which was built from the same source
            // arrays, so code, name and flag stay in step.
            public void selectItem(MaterialSpinner view, int position, long id, String item) {
                sourceLanguage.setCode(sourceLangCodes[position]);
                sourceLanguage.setLang(sourceLangNames[position]);
                sourceLanguage.setFlag(sourceLangFlags[position]);
                updateSourceLanguageUi();
            }
        });
        resultSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                selectItem(view, position, id, (String) item);
            }

            // Here position indexes the shortened result arrays, so position 0 is constants index
            // 1.
            public void selectItem(MaterialSpinner view, int position, long id, String item) {
                resultLanguage.setFlag(resultLangFlags[position]);
                resultLanguage.setLang(resultLangNames[position]);
                resultLanguage.setCode(resultLangCodes[position]);
                updateResultLanguageUi();
            }
        });


        // Runs after the listeners are set; it replaces both Language holders and moves each
        // spinner to the saved selection.
        restoreLanguages();

        // Only for passed-in text: a keyboard listener hides the result while the keyboard shows,
        // then the input is filled and translated at once.
        if (!TextUtils.isEmpty(initialText) && !initialText.equals("")) {
            KeyboardUtils.addKeyboardToggleListener(getActivity(), new KeyboardUtils.SoftKeyboardToggleListener() {
                @Override
                public void onToggleSoftKeyboard(boolean isVisible) {
                    setResultVisible(isVisible);
                }
            });
            sourceEditText.setText(initialText);
            translate();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view; each case delegates to a helper, and the
        // speech, file, camera and image cases first go through the ad throttle.
        switch (v.getId()) {
            case R.id.ivSwap:
                swapLanguages();
                break;
            case R.id.ivClear:
                clearInput();
                break;
            case R.id.ivSpeak:
                // The speech, file, camera and image cases all read and overwrite the same
                // lastTimeMillis preference, so the throttle is shared. A tap at t = 0 followed by
                // any of them 30,000 ms later skips the ad, while a gap of 60,000 ms or more
                // allows one. The first tap ever compares against the default 0, so it is always
                // eligible. The timestamp is stored even when no ad is shown.
                final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                currentClickTime = System.currentTimeMillis();
                lastClickTime = sharedPreferences.getLong("lastTimeMillis",0);

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putLong("lastTimeMillis", currentClickTime);
                editor.apply();

                // When eligible and the ad is loaded, it is shown and the action waits for
                // onAdClosed; if it is not loaded yet, the action runs now and a new load is
                // started.
                if (currentClickTime - lastClickTime>=60000L && interstitialAd!=null){
                    if (interstitialAd.isLoaded()){

                        interstitialAd.show();
                    }else {
                        startSpeechRecognition();
                        loadInter();
                    }
                    // Runs the deferred action after the user closes the ad, then loads a fresh
                    // interstitial because a shown interstitial is not shown again.
                    interstitialAd.setAdListener(new AdListener(){
                        @Override
                        public void onAdClosed() {
                            startSpeechRecognition();
                            loadInter();

                        }

                    });
                }else {
                    startSpeechRecognition();

                }

                break;
            case R.id.ivRun:
                translate();
                break;
            case R.id.ivCopy:
                copyResult();
                break;
            case R.id.ivVolume:
                speakResult();
                break;
            case R.id.ivShare:
                shareResult();
                break;
            case R.id.ivCopySource:
                copySource();
                break;
            case R.id.ivVolumeSource:
                speakSource();
                break;
            case R.id.ivShareSource:
                shareSource();
                break;


            // Same throttle as the speech case; the deferred action is the file picker dialog.
            case R.id.ivFile:
                final SharedPreferences sharedPreferences1 = PreferenceManager.getDefaultSharedPreferences(getContext());
                currentClickTime = System.currentTimeMillis();
                lastClickTime = sharedPreferences1.getLong("lastTimeMillis",0);

                SharedPreferences.Editor editor1 = sharedPreferences1.edit();
                editor1.putLong("lastTimeMillis", currentClickTime);
                editor1.apply();

                if (currentClickTime - lastClickTime>=60000L && interstitialAd!=null){
                    if (interstitialAd.isLoaded()){

                        interstitialAd.show();
                    }else {
                        showFilePickerDialog();
                        loadInter();
                    }
                    interstitialAd.setAdListener(new AdListener(){
                        @Override
                        public void onAdClosed() {
                            showFilePickerDialog();
                            loadInter();

                        }

                    });
                }else {
                    showFilePickerDialog();

                }
                break;
            // Same throttle again; the deferred action is startCamera, which also checks the
            // network.
            case R.id.ivCamera:
                final SharedPreferences sharedPreferences2 = PreferenceManager.getDefaultSharedPreferences(getContext());
                currentClickTime = System.currentTimeMillis();
                lastClickTime = sharedPreferences2.getLong("lastTimeMillis",0);

                SharedPreferences.Editor editor2 = sharedPreferences2.edit();
                editor2.putLong("lastTimeMillis", currentClickTime);
                editor2.apply();

                if (currentClickTime - lastClickTime>=60000L && interstitialAd!=null){
                    if (interstitialAd.isLoaded()){

                        interstitialAd.show();
                    }else {
                        startCamera();
                        loadInter();
                    }
                    interstitialAd.setAdListener(new AdListener(){
                        @Override
                        public void onAdClosed() {
                            startCamera();
                            Log.d("onAdClosed", "startCamera");
                            loadInter();
                        }

                    });
                }else {
                    startCamera();
                }
                break;
            // Same throttle; the action picks an image if storage permission is held, otherwise it
            // requests permission and onRequestPermissionsResult picks the image once permission
            // is granted.
            case R.id.ivImage:
                final SharedPreferences sharedPreferences3 = PreferenceManager.getDefaultSharedPreferences(getContext());
                currentClickTime = System.currentTimeMillis();
                lastClickTime = sharedPreferences3.getLong("lastTimeMillis",0);

                SharedPreferences.Editor editor3 = sharedPreferences3.edit();
                editor3.putLong("lastTimeMillis", currentClickTime);
                editor3.apply();

                if (currentClickTime - lastClickTime>=60000L && interstitialAd!=null){
                    if (interstitialAd.isLoaded()){

                        interstitialAd.show();
                    }else {
                        if (hasStoragePermission()) {
                            pickImage();
                            loadInter();
                        } else {
                            requestStoragePermission();
                        }

                    }
                    interstitialAd.setAdListener(new AdListener(){
                        @Override
                        public void onAdClosed() {
                            if (hasStoragePermission()) {
                                pickImage();
                                loadInter();
                            } else {
                                requestStoragePermission();
                            }

                        }

                    });
                }else {
                    if (hasStoragePermission()) {
                        pickImage();
                    } else {
                        requestStoragePermission();
                    }


                }

                break;


        }
    }

    /**
     * Exchanges code, name and flag field by field between the two holders, then refreshes both
     * sides. It is skipped when the source is Auto Detect, so that entry never moves to the result
     * side.
     */
    private void swapLanguages() {
        if (sourceLanguage != null && resultLanguage != null && !sourceLanguage.getLang().equals("Auto Detect")) {
            String tmpCode = sourceLanguage.getCode();
            String tmpLang = sourceLanguage.getLang();
            int tmpFlag = sourceLanguage.getFlag();
            sourceLanguage.setCode(resultLanguage.getCode());
            sourceLanguage.setLang(resultLanguage.getLang());
            sourceLanguage.setFlag(resultLanguage.getFlag());
            resultLanguage.setCode(tmpCode);
            resultLanguage.setLang(tmpLang);
            resultLanguage.setFlag(tmpFlag);
            updateSourceLanguageUi();
            updateResultLanguageUi();
        }
    }

    /**
     * The spinner index is found by looking up the language name in the source name list.
     */
    private void updateSourceLanguageUi() {
        sourceSpinner.setSelectedIndex(Arrays.asList(sourceLangNames).indexOf(sourceLanguage.getLang()));
        sourceFlag.setImageResource(sourceLanguage.getFlag());
        sourceLangLabel.setText(sourceLanguage.getLang());

        // The source speak button is hidden while Auto Detect is selected and shown for any
        // concrete language.
        if (sourceLanguage.getLang().equals("Auto Detect")) {
            sourceVolumeButton.setVisibility(View.INVISIBLE);
        } else {
            sourceVolumeButton.setVisibility(View.VISIBLE);
        }
    }

    private void updateResultLanguageUi() {
        // Looks the name up in the result list, whose indices are offset by one from the constant
        // tables.
        resultSpinner.setSelectedIndex(Arrays.asList(resultLangNames).indexOf(resultLanguage.getLang()));
        resultFlag.setImageResource(resultLanguage.getFlag());
        resultLangLabel.setText(resultLanguage.getLang());
    }

    private void clearInput() {
        sourceEditText.setText("");
    }

    /**
     * Passes the source language code as both the recognition language and the preference. The
     * recognized text comes back in onActivityResult under speechRequestCode. Devices with no
     * recognizer activity get a toast instead.
     */
    private void startSpeechRecognition() {
        sourceLanguage.getCode();

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, sourceLanguage.getCode());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, sourceLanguage.getCode());
        try {
            startActivityForResult(intent, speechRequestCode);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getActivity(), "Opps! Your device doesn't support Speech to Text", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Trims the input and does nothing when it is empty. If the remote config has already been
     * fetched successfully it translates directly; otherwise fetchCallback fetches the config
     * first and then translates. TranslateAsync writes its output into resultText, and the result
     * panel is made visible.
     */
    public void translate() {
        hideKeyboard();
        final String fromText = sourceEditText.getText().toString().trim();
        if (!fromText.equals("")) {
            if (Const.checkFirebaseSuccessful()) {
                final TranslateAsync task = new TranslateAsync(getActivity(), fromText, sourceLanguage.getCode(), resultLanguage.getCode(), resultText);
                task.translate();
                resultContainer.setVisibility(View.VISIBLE);
            } else {
                fetchCallback(getActivity(), fromText);
            }

        }

    }
    /**
     * Fetches remote config with a 3600-second, one-hour cache; the listener is bound to the
     * activity, so it stops once that activity is stopped.
     */
    public void fetchCallback(final Activity activity, final String fromText) {
        long cacheExpiration = 3600;
        MyApplication.mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled();

        MyApplication.mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(
                activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // On success the two config values are copied into static fields of Const
                        // before translating; on failure nothing happens and the user gets no
                        // result.
                        if (task.isSuccessful()) {
                            // Once the config is
                            // successfully fetched
                            // it must be activated
                            // before newly fetched
                            // values are returned.
                            MyApplication.mFirebaseRemoteConfig.activateFetched();

                            Const.TRANSLATE_GOOGLE = MyApplication.mFirebaseRemoteConfig.getString("TRANSLATE_GOOGLE");
                            Const.getDataParam = MyApplication.mFirebaseRemoteConfig.getString("getDataParam");
                            Log.i("SimpletransFragment" , Const.TRANSLATE_GOOGLE);
                            final TranslateAsync translateAsync = new TranslateAsync(getActivity(), fromText, sourceLanguage.getCode(), resultLanguage.getCode(), resultText);
                            translateAsync.translate();
                            resultContainer.setVisibility(View.VISIBLE);
                        }

                    }
                });
    }


    /**
     * Hides the soft keyboard using the focused view's window token, or the ad container's token
     * when nothing has focus.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            View v = getActivity().getCurrentFocus();
            if (v != null) {
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            } else {
                inputMethodManager.hideSoftInputFromWindow(adContainer.getWindowToken(), 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Speaks the trimmed result in the result language; empty text is skipped.
     */
    private void speakResult() {
        String toText = resultText.getText().toString().trim();
        if (!toText.equals("")) {
            new SpeechAsync(getActivity(), toText, resultLanguage.getCode()).execute();
        }
    }

    /**
     * Speaks the trimmed input in the source language; empty input is skipped.
     */
    private void speakSource() {
        String fromText = sourceEditText.getText().toString().trim();
        if (!fromText.equals("")) {
            new SpeechAsync(getActivity(), fromText, sourceLanguage.getCode()).execute();
        }
    }

    /**
     * Copies the trimmed result to the clipboard, using the copied string as both the clip label
     * and the toast text; empty text is skipped.
     */
    private void copyResult() {
        String toText = resultText.getText().toString().trim();
        if (!toText.equals("")) {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(getString(R.string.copied), toText);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getActivity(), getString(R.string.copied), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same as copyResult, but for the trimmed source text.
     */
    private void copySource() {
        String fromText = sourceEditText.getText().toString().trim();
        if (!fromText.equals("")) {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(getString(R.string.copied), fromText);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getActivity(), getString(R.string.copied), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the trimmed result through a plain-text chooser titled with the share_app string
     * followed by three dots; unlike copy, empty text is not filtered out.
     */
    private void shareResult() {
        String toText = resultText.getText().toString().trim();
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, toText);
        sharingIntent.setType("text/plain");
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_app) + "..."));
    }

    /**
     * Same as shareResult, but for the trimmed source text.
     */
    private void shareSource() {
        String fromText = sourceEditText.getText().toString().trim();
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, fromText);
        sharingIntent.setType("text/plain");
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_app) + "..."));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; cancelled or failed returns from any of the started
        // activities are ignored.
        if (resultCode == Activity.RESULT_OK) {
            Log.d("requestCode",""+requestCode);
            switch (requestCode) {
                case speechRequestCode:
                    if (data != null) {
                        ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        // Uses the recognizer's first candidate, which replaces the input text;
                        // translation is not started automatically.
                        sourceEditText.setText(result.get(0));
                    }
                    break;
                // Image flow: a gallery pick is turned into a file path, then cropped.
                // The crop result opens the camera screen with that path.
                case imageRequestCode:
                    if (data != null) {
                        try {
                            final Uri contentUri = data.getData();
                            // A content URI that PathUtil cannot resolve to a file path yields
                            // null, and the crop step is skipped without a message.
                            if (getActivity() != null && contentUri != null && PathUtil.getPath(getActivity(), contentUri) != null) {
                                final File file = new File(PathUtil.getPath(getActivity(), contentUri));
                                cropImage(file.getAbsolutePath());
                            }
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case MyConstants.REQUEST_CROP:
                    if (data != null) {
                        try {
                            // The cropped image path comes back under KEY_INTENT_CROP and is
                            // forwarded to the camera screen under the path key.
                            final String imagePath = data.getStringExtra(MyConstants.KEY_INTENT_CROP);
                            Log.d("imagePath", "imagePath:" + imagePath);
                            final File file = new File(imagePath);

                            Intent intentCamera = new Intent(getActivity(), CameraPhotoScanActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("path", imagePath);
                            intentCamera.putExtras(bundle);
                            startActivity(intentCamera);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                    break;

                // The file picker returns a rendered image path. It is cropped only if the
                // file still exists; otherwise the user sees a "file not found" message.
                case MyConstants.REQUEST_FILE:
                    try {
                        // A missing data intent or missing extra throws inside this try block, and
                        // the catch prints the exception instead of crashing.
                        final String pathImage = data.getStringExtra(MyConstants.KEY_PDF_OUT_IMAGE);
                        assert pathImage != null;
                        if (new File(pathImage).exists()) {
                            cropImage(pathImage);
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After onViewCreated the arrays are set, so the saved languages are reloaded. If the
        // views exist but the arrays do not, setup runs again. If neither exists, the hosting
        // activity is finished.
        if (sourceLangNames != null && sourceLangFlags != null && resultLangFlags!=null && sourceLangCodes!=null && resultLangCodes!=null) {
            restoreLanguages();
        } else if (sourceSpinner != null) {
            setupLanguages();
        } else {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }



    }

    /**
     * Rebuilds both Language holders from the names stored by saveLanguages, falling back to Auto
     * Detect for the source and English for the target. Each name is mapped back to code and flag
     * by its index in the matching list. For example, if English sits at result index k,
     * resultLangCodes[k] and resultLangFlags[k] are used. It returns early when the fragment has
     * no activity.
     */
    private void restoreLanguages() {
        if (getActivity() == null) {
            return;
        }
        SharedPreferences settings = getActivity().getSharedPreferences("example.translator.simple.settings", Context.MODE_PRIVATE);
        final String langName = settings.getString("lang", "Auto Detect");
        final int indexOfLangCodeName = Arrays.asList(sourceLangNames).indexOf(langName);
        final String langCode = sourceLangCodes[indexOfLangCodeName];
        final int flag = sourceLangFlags[indexOfLangCodeName];
        sourceLanguage = new Language(langName, langCode, flag);

        final String langResultName = settings.getString("langR", "English");
        final int indexOfLangCodeResultName = Arrays.asList(resultLangNames).indexOf(langResultName);
        final String langResultCode = resultLangCodes[indexOfLangCodeResultName];
        final int flagR = resultLangFlags[indexOfLangCodeResultName];
        resultLanguage = new Language(langResultName, langResultCode, flagR);

        updateSourceLanguageUi();
        updateResultLanguageUi();
    }

    @Override
    public void onPause() {
        super.onPause();
        saveLanguages();
    }

    /**
     * Stores only the two language names, not codes or flags; restoreLanguages maps the names back
     * to indices. The editor is cleared first, and commit writes synchronously before the fragment
     * leaves the foreground.
     */
    private void saveLanguages() {
        SharedPreferences settings = getActivity().getSharedPreferences("example.translator.simple.settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.putString("lang", sourceLanguage.getLang());
        editor.putString("langR", resultLanguage.getLang());
        editor.commit();
    }


    /**
     * Opens the camera screen only when a network connection is available; otherwise it shows the
     * network toast.
     */
    private void startCamera() {

        if (Utils.isNetworkConnected(getActivity())) {

            startActivity(new Intent(getActivity(), CameraPhotoScanActivity.class));

        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * The search action on the keyboard translates and hides the keyboard; both paths return
     * false, so default editor handling still runs.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            translate();
            InputMethodManager imm = (InputMethodManager) v.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            return false;
        }
        return false;
    }

    /**
     * Shows a list dialog built from arr_pick_file; only the first item has an action, which is
     * openFilePicker, and other choices just close the dialog.
     */
    private void showFilePickerDialog() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.pick_file).iconRes(R.drawable.ic_file_pdf)
                .items(R.array.arr_pick_file)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        if (which == 0) {
                            openFilePicker();
                        }
                    }
                })
                .show();
    }

    /**
     * With storage permission held and a network connection, it starts the file screen expecting a
     * REQUEST_FILE result; without permission it requests it under filePermissionRequestCode and
     * continues in onRequestPermissionsResult.
     */
    private void openFilePicker() {
        int permission = ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission == PackageManager.PERMISSION_GRANTED) {

            if (Utils.isNetworkConnected(getActivity())) {
                final Intent intent = new Intent(getActivity(), FilePhotoScanActivity.class);
                startActivityForResult(intent, MyConstants.REQUEST_FILE);
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
            }

        } else {
            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, filePermissionRequestCode);
        }
    }

    /**
     * Returns false on the first permission not granted; a null context, a null array or an empty
     * array all return true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The crop screen returns its output path under REQUEST_CROP, which onActivityResult sends on
     * to the camera screen.
     */
    private void cropImage(String imagePath) {
        final Intent intent = new Intent(getActivity(), CropPhotoScanActivity.class);
        intent.putExtra(MyConstants.KEY_INTENT_CROP, imagePath);
        startActivityForResult(intent, MyConstants.REQUEST_CROP);
    }

    /**
     * Opens the system image picker; the chosen content URI returns under imageRequestCode.
     */
    private void pickImage() {
        final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, imageRequestCode);
    }


    /**
     * Checks write access to external storage, the same permission the file picker flow uses.
     */
    private boolean hasStoragePermission() {
        int permission = ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return permission == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * The user's answer arrives in onRequestPermissionsResult under storagePermissionRequestCode,
     * which then picks the image.
     */
    private void requestStoragePermission() {
        requestPermissions(
                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                storagePermissionRequestCode);

    }

    /**
     * Removes the result panel from layout while the keyboard is showing and restores it when the
     * keyboard hides.
     */
    private void setResultVisible(boolean isVisible) {
        if (isVisible) {
            resultContainer.setVisibility(View.GONE);
        } else {
            resultContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An empty grantResults array, as when the request is interrupted, is treated like a denial;
     * after a grant the file branch repeats openFilePicker's network check and launch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d("onRequestPermissions", requestCode+"");
        switch (requestCode) {
            case storagePermissionRequestCode:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImage();
                }
                break;
            case filePermissionRequestCode:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (Utils.isNetworkConnected(getActivity())) {
                        final Intent intent = new Intent(getActivity(), FilePhotoScanActivity.class);
                        startActivityForResult(intent, MyConstants.REQUEST_FILE);
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
                    }
                }
                break;

        }
    }
}
