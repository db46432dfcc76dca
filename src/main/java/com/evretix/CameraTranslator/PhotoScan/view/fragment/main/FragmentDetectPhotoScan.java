/*
 * Loads a photo from a file path, scales it to the screen width and sends it as a base64 JPEG in a
 * TEXT_DETECTION request; the detected words are then drawn over the image and translated.
 * onCreateView decodes the bitmap, then calls initCallbacks either at once or after a
 * remote-config fetch succeeds. initCallbacks starts EncodeImageTask, whose onPostExecute starts
 * FetchTextTask, whose result fills detectedText and CustomCanvas.textTran and is passed to
 * CustomCanvas.onReDraw. Spinner changes and the swap button send CustomCanvas.textTran or
 * tvFind's text through the static onGetTran listener, and translate writes the result into
 * tvFind. Language choices are stored as spinner indices in shared preferences under
 * Utils.LANGUAGE_FROM_CODE and Utils.LANGUAGE_TO_CODE.
 */
package com.evretix.CameraTranslator.PhotoScan.view.fragment.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evretix.CameraTranslator.PhotoScan.MyApplication;
import com.evretix.CameraTranslator.PhotoScan.R;
import com.evretix.CameraTranslator.PhotoScan.controller.async.SpeechAsync;
import com.evretix.CameraTranslator.PhotoScan.controller.canvas.CustomCanvas;
import com.evretix.CameraTranslator.PhotoScan.controller.listener.OnGetText;
import com.evretix.CameraTranslator.PhotoScan.controller.listener.OnGetTran;
import com.evretix.CameraTranslator.PhotoScan.controller.utils.Const;
import com.evretix.CameraTranslator.PhotoScan.controller.utils.ControllerCamera;
import com.evretix.CameraTranslator.PhotoScan.controller.utils.Utils;
import com.evretix.CameraTranslator.PhotoScan.model.LangConstants;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.angmarch.views.NiceSpinner;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the five views registered at the end of onViewCreated; the swap
 * button and the two spinners have their own listeners.
 */
public class FragmentDetectPhotoScan extends Fragment implements View.OnClickListener {
    /**
     * Content type of the POST body that FetchTextTask sends with the TEXT_DETECTION request.
     */
    public final static MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Static so other classes can ask for a translation; it stays null until initCallbacks runs,
     * which may wait for the remote-config fetch, so callers here wrap their calls in try/catch.
     */
    public static OnGetTran onGetTran;
    /**
     * Set in initCallbacks; when called, it replaces tvText with the given string.
     */
    public static OnGetText onGetText;
    
    private ImageView imgView, imgDown, imgBack, imgSpeaker, imgTransfer;
    private RelativeLayout viewTranslate, vSelectAll, vShare;
    private TextView tvText, tvFind;
    private NiceSpinner spFrom, spTo;
    private View viewAnim;
    private Bitmap bitmap;
    private Animation scanAnim;
    private TextToSpeech textToSpeech;
    private int screenHeight, screenWidth, sdkVersion, scaledHeight;
    /**
     * detectedText holds the space-joined descriptions built in showResults and stays empty until
     * detection finishes; imagePath comes from the "path" argument.
     */
    private String detectedText = "", imagePath;
    
    /**
     * References to the running tasks, kept so that a later view creation, sendVisionRequest or
     * goBack can cancel them.
     */
    private EncodeImageTask encodeTask;
    private FetchTextTask fetchTask;
    
    @Override
    public void onDestroy() {
        // The static listeners are anonymous inner classes that hold this fragment, so clearing
        // them releases the fragment and its views once it is destroyed.
        super.onDestroy();
        onGetTran = null;
        onGetText = null;
    }
    
    /**
     * Stores the path under the "path" key, which onCreate reads back; build the fragment through
     * this method so that getArguments is non-null.
     */
    public static FragmentDetectPhotoScan newInstance(String path) {
        FragmentDetectPhotoScan frag = new FragmentDetectPhotoScan();
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        frag.setArguments(bundle);
        return frag;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imagePath = getArguments().getString("path");
    }
    
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root layout parameters are not resolved against
        // a container.
        final View view = inflater.inflate(R.layout.fragment_detect, null);
        
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, which halves the bitmap's
        // memory; alpha is dropped.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        
        // Without a path there is nothing to scan, so the host activity is finished and no view is
        // returned.
        if (imagePath == null) {
            if (getActivity() != null) getActivity().finish();
            return null;
        }
        
        int width = BitmapFactory.decodeFile(imagePath, options).getWidth();
        int height = BitmapFactory.decodeFile(imagePath, options).getHeight();
        
        Point size = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getRealSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Keeps the aspect ratio at full screen width: a 3000x4000 photo on a 1080-wide screen
        // gives 1080 * 4000 / 3000 = 1440.
        scaledHeight = screenWidth * height / width;
        
        hideNavi();
        
        viewTranslate = view.findViewById(R.id.viewTranslate);
        viewAnim = view.findViewById(R.id.viewAnim);
        scanAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.scan);
        imgView = view.findViewById(R.id.imgView);
        imgDown = view.findViewById(R.id.imgDown);
        vSelectAll = view.findViewById(R.id.vSelectAll);
        imgBack = view.findViewById(R.id.imgBack);
        vShare = view.findViewById(R.id.vShare);
        imgSpeaker = view.findViewById(R.id.imgSpeaker);
        tvText = view.findViewById(R.id.tv);
        tvFind = view.findViewById(R.id.tvFind);
        spFrom = view.findViewById(R.id.spFrom);
        spTo = view.findViewById(R.id.spTo);
        imgTransfer = view.findViewById(R.id.imgTransfer);
        
        tvFind.setText(R.string.timkiemvanban);
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        // The scaled bitmap is both displayed and later encoded, so the coordinates returned by
        // text detection match the on-screen image.
        bitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, scaledHeight, false);
        imgView.setImageBitmap(bitmap);
        
        // Sizes the scan overlay to the image height so the scan animation covers exactly the
        // photo.
        viewAnim.getLayoutParams().height = scaledHeight;
        
        // If the view is recreated while an earlier encode is still running, that task is
        // cancelled before a new one starts in initCallbacks.
        if (encodeTask != null) {
            encodeTask.cancel(true);
        }
        
        // When remote config has already succeeded, detection starts immediately; otherwise
        // fetchRemoteConfig first sets the endpoints, and if that fetch fails, detection never
        // starts.
        if (Const.checkFirebaseSuccessful()) {
            initCallbacks();
        } else {
            fetchRemoteConfig(getActivity());
        }
        
        return view;
    }
    
    /**
     * Starts the encode-then-detect chain and installs both static listeners; it needs
     * Const.getDataParam and Const.TRANSLATE_GOOGLE to be set first.
     */
    private void initCallbacks() {
        encodeTask = new EncodeImageTask();
        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // queueing behind them on the default serial executor.
        encodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bitmap);
        
        onGetTran = new OnGetTran() {
            @Override
            public void getTrans(String text) {
                // The languages are read from preferences on every call, so a spinner change made
                // just before takes effect.
                String from = Utils.getLanguageFromCode(getActivity());
                String to = Utils.getLanguageToCode(getActivity());
                
                // Null or empty text sends no request, and tvFind keeps its current content.
                if (text == null || text.isEmpty()) return;
                
                // If encoding throws, the raw text is sent as it is.
                String encodeText = text;
                try {
                    encodeText = URLEncoder.encode(text, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                // URLEncoder turns spaces into '+', so the text "a b" ends the URL with "&q=a+b".
                String requestURL = Const.TRANSLATE_GOOGLE + "&sl=" + from + "&tl=" + to + "&q=" + encodeText;
                Log.e("url", requestURL);
                translate(requestURL);
            }
        };
        
        onGetText = new OnGetText() {
            @Override
            public void getText(String s) {
                tvText.setText("");
                tvText.setText(s);
                // An empty result shows the R.string.danhdau prompt in tvFind instead.
                if (s.isEmpty()) {
                    tvFind.setText(R.string.danhdau);
                }
            }
        };
    }
    
    /**
     * Fetches the two endpoint strings from Firebase Remote Config and, only on success, continues
     * with initCallbacks.
     */
    private void fetchRemoteConfig(Activity activity) {
        MyApplication.mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled();
        
        long cacheExpiration = 3600; // 1 hour in seconds
        
        MyApplication.mFirebaseRemoteConfig.fetch(cacheExpiration)
            .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        // The fetched values must be activated before getString, or getString
                        // returns the previously active values.
                        MyApplication.mFirebaseRemoteConfig.activateFetched();
                        
                        Const.TRANSLATE_GOOGLE = MyApplication.mFirebaseRemoteConfig.getString("TRANSLATE_GOOGLE");
                        Const.getDataParam = MyApplication.mFirebaseRemoteConfig.getString("getDataParam");
                        Log.i("TRANSLATE_GOOGLE", Const.TRANSLATE_GOOGLE);
                        
                        // Called last, because the tasks and listeners it creates read the two
                        // Const fields assigned just above.
                        initCallbacks();
                    }
                }
            });
    }
    
    /**
     * Hides the status and navigation bars in sticky immersive mode on KitKat and later; the
     * listener reapplies the flags whenever the system clears FULLSCREEN, for example after the
     * bars are revealed.
     */
    public void hideNavi() {
        sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            final View decorView = getActivity().getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // A zero FULLSCREEN bit means the bars have come back, so the same flag set is
                    // applied again.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    }
                }
            });
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgDown:
                togglePanel();
                break;
            
            case R.id.vSelectAll:
                // Before detection finishes, detectedText is empty, and vSelectAll is hidden by
                // FetchTextTask's onPreExecute until results are shown.
                ControllerCamera.getInstance(getActivity()).startSelectAllText(detectedText);
                break;
            
            case R.id.imgBack:
                goBack();
                break;
            
            case R.id.vShare:
                // Shares whatever tvText currently shows.
                ControllerCamera.getInstance(getActivity()).shareText(tvText.getText().toString());
                break;
            
            case R.id.imgSpeaker:
                speakText();
                break;
        }
    }
    
    @SuppressLint("ResourceType")
    private void goBack() {
        try {
            if (encodeTask != null) {
                encodeTask.cancel(true);
            }
            if (fetchTask != null) {
                fetchTask.cancel(true);
            }
            getActivity().onBackPressed();
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        refreshLanguages();
        
        // Both spinners use the same list, so one index means the same language in either, which
        // is what lets the swap button exchange indices directly.
        spFrom.attachDataSource(Const.TRANSLATE_FROM);
        spTo.attachDataSource(Const.TRANSLATE_FROM);
        
        // Restores the indices saved in preferences.
        spFrom.setSelectedIndex(Utils.getSelectedFrom(getActivity()));
        spTo.setSelectedIndex(Utils.getSelectedTo(getActivity()));
        
        imgTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //invert in cache
                int from = Utils.getSelectedFrom(getActivity());
                int to = Utils.getSelectedTo(getActivity());
                
                // Swaps the stored indices; for example, from 2 and to 5 become from 5 and to 2.
                Utils.getSharedPrefs(getActivity()).edit().putInt(Utils.LANGUAGE_FROM_CODE, to).apply();
                Utils.getSharedPrefs(getActivity()).edit().putInt(Utils.LANGUAGE_TO_CODE, from).apply();
                
                spFrom.setSelectedIndex(to);
                refreshLanguages();
                spTo.setSelectedIndex(from);
                try {
                    // tvFind holds the last translation, so after the swap that text is sent for
                    // translation in the new direction and also becomes tvText and
                    // CustomCanvas.textTran.
                    String text = tvFind.getText().toString();
                    
                    // Throws while onGetTran is still null; the catch below absorbs it.
                    onGetTran.getTrans(text);
                    tvText.setText(text);
                    CustomCanvas.textTran = text;
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        
        spFrom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Saves the chosen position as the source index, then translates
                // CustomCanvas.textTran again with the new pair.
                Utils.getSharedPrefs(getActivity()).edit().putInt(Utils.LANGUAGE_FROM_CODE, position).apply();
                refreshLanguages();
                //new translate
                try {
                    onGetTran.getTrans(CustomCanvas.textTran);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            
            }
        });
        
        spTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                
                // Saves the target index; the following translation reads it back through
                // Utils.getLanguageToCode.
                Utils.getSharedPrefs(getActivity()).edit().putInt(Utils.LANGUAGE_TO_CODE, position).apply();
                
                //new translate
                try {
                    onGetTran.getTrans(CustomCanvas.textTran);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            
            }
        });
        
        vSelectAll.setOnClickListener(this);
        vShare.setOnClickListener(this);
        imgDown.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        imgSpeaker.setOnClickListener(this);
    }
    
    private void refreshLanguages() {
    
    }
    
    /**
     * The icon tracks the panel state: ic_up while the panel is open and ic_down while it is
     * hidden.
     */
    private void togglePanel() {
        if (viewTranslate.getVisibility() == View.GONE) {
            imgDown.setImageResource(R.drawable.ic_up);
            viewTranslate.setVisibility(View.VISIBLE);
        } else {
            imgDown.setImageResource(R.drawable.ic_down);
            viewTranslate.setVisibility(View.GONE);
        }
    }
    
    private void speakText() {
        // Speaks the detected source text, so the language code comes from the source index;
        // LangConstants.arrCode must be in the same order as the spinner list.
        String text = CustomCanvas.textTran;
        String languageCode = LangConstants.arrCode[Utils.getSelectedFrom(getActivity())];
        
        // Null or empty text starts no speech task.
        if (text != null && !text.equals("")) {
            new SpeechAsync(getActivity(), text, languageCode).execute();
        }
    }
    
    @Override
    public void onPause() {
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        super.onPause();
    }
    
    /**
     * Sends an asynchronous GET to the translate URL with a desktop browser User-Agent, then shows
     * the first translated sentence in tvFind.
     */
    private void translate(String requestURL) {
        OkHttpUtils
            .get()
            .url(requestURL)
            .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 " +
                "(KHTML, like Gecko) Chrome/66.0.3359.139 Safari/537.36")
            .build()
            .execute(new StringCallback() {
                @Override
                public void onBefore(Request request, int id) {
                
                }
                
                @Override
                public void onAfter(int id) {
                    super.onAfter(id);
                }
                
                // Errors are ignored, so tvFind keeps its previous text.
                @Override
                public void onError(Call call, Exception e, int id) {
                
                }
                
                @Override
                public void onResponse(Object response, int id) {
                    parseTranslation((String) response, id);
                }
                
                // Expects a body like {"sentences":[{"trans":"A"},{"trans":"B"}]}; only the first
                // entry is used, which gives "A".
                public void parseTranslation(String response, int id) {
                    String trans = "";
                    Log.e("response", response);
                    if (response != null && !response.isEmpty())
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.has("sentences")) {
                                JSONObject first = json.getJSONArray("sentences").getJSONObject(0);
                                if (first.has("trans")) {
                                    trans = first.getString("trans");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    
                    // tvFind is cleared first, so a body that fails to parse or has no trans
                    // leaves it blank.
                    tvFind.setText("");
                    if (trans != null && !trans.isEmpty()) {
                        tvFind.setText(trans);
                    }
                }
            });
    }
    
    /**
     * Encodes the scaled bitmap to base64 off the main thread while the scan animation plays, then
     * hands the string to sendVisionRequest on the main thread.
     */
    class EncodeImageTask extends AsyncTask<Bitmap, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The animation keeps running through both tasks and is stopped only in showResults.
            viewAnim.setVisibility(View.VISIBLE);
            viewAnim.startAnimation(scanAnim);
        }

        @Override
        protected String doInBackground(Bitmap... params) {
            return encodeImage(params);
        }

        /**
         * Compresses to JPEG at quality 100; Base64.DEFAULT wraps lines, so all whitespace is
         * stripped to get one continuous string for the JSON body.
         */
        protected String encodeImage(Bitmap... imgArr) {
            String base64 = "";

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            imgArr[0].compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            try {
                System.gc();
                base64 = Base64.encodeToString(byteArray, Base64.DEFAULT);
                base64 = base64.replaceAll("\\s+", "");
            } catch (Exception e) {
                e.printStackTrace();
                // Any other exception yields null as the result.
                base64 = null;
            } catch (OutOfMemoryError e) {
                // On OutOfMemoryError, the bitmap is encoded again at quality 50 into a new
                // stream, which gives a smaller byte array; an error during this retry is not
                // caught here.
                ByteArrayOutputStream byteArrayOutputStream1 = new ByteArrayOutputStream();
                imgArr[0].compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream1);
                byte[] byteArray1 = byteArrayOutputStream1.toByteArray();
                base64 = Base64.encodeToString(byteArray1, Base64.DEFAULT);
                base64 = base64.replaceAll("\\s+", "");
                Log.e("EncodeImageTask", "Out of memory error caught");
            }

            return base64;
        }

        @Override
        protected void onPostExecute(String s) {
            sendVisionRequest(s);
        }

        /**
         * The base64 string is spliced into the JSON text without escaping, which works because
         * the base64 alphabet has no quotes or backslashes; up to 50 text results are requested.
         */
        protected void sendVisionRequest(String encodedString) {
            String requestJson = "{\"requests\": [{\n                " +
                "\"image\": {\n" +
                "                    \"content\": \"" + encodedString + "\"\n" +
                "                },\n" +
                "                \"features\": [{\n" +
                "                    \"type\": \"TEXT_DETECTION\",\n" +
                "                    \"maxResults\": 50\n" +
                "                }]\n" +
                "            }]}";

            // Cancels any earlier detection so only the latest result is shown.
            if (fetchTask != null) {
                fetchTask.cancel(true);
            }

            fetchTask = new FetchTextTask();
            // The parameter order matters: fetchTextAnnotations reads the URL from params[0] and
            // the body from params[1].
            fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Const.getDataParam, requestJson);
            super.onPostExecute(encodedString);
        }
    }
    
    /**
     * Posts the detection request, turns the textAnnotations into model Points, sets the source
     * language from the detected one, and passes the list to showResults.
     */
    class FetchTextTask extends AsyncTask<String, Void, List<com.evretix.CameraTranslator.PhotoScan.model.Point>> {
        @Override
        protected void onPreExecute() {
            // Share, panel toggle and select-all are turned off until showResults turns them back
            // on for a non-null result.
            imgDown.setEnabled(false);
            vShare.setEnabled(false);
            vSelectAll.setVisibility(View.GONE);
            super.onPreExecute();
        }

        @Override
        protected List<com.evretix.CameraTranslator.PhotoScan.model.Point> doInBackground(String... params) {
            return fetchTextAnnotations(params);
        }

        protected List<com.evretix.CameraTranslator.PhotoScan.model.Point> fetchTextAnnotations(String... params) {
            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new
                    Request.Builder()
                    .url(params[0])
                    .post(RequestBody.create(JSON, params[1]))
                    .build();

                // A blocking call, which is acceptable here because doInBackground runs on a
                // worker thread.
                Response response = client.newCall(request).execute();

                Log.d("getData", "1:" + params[0]);
                Log.d("getData", "2:" + params[1]);

                // A non-2xx status closes the response and throws, and the outer catch turns that
                // into a null result.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }

                String resultJson = response.body().string();

                Log.d("getData", "result:" + resultJson);

                if (resultJson != null) {
                    try {
                        // Each textAnnotations entry becomes one Point; the entry removed next is
                        // the one for the whole text.
                        List<com.evretix.CameraTranslator.PhotoScan.model.Point> points = new Gson().fromJson(
                            new JSONObject(resultJson).getJSONArray("responses").getJSONObject(0)
                                .getJSONArray("textAnnotations").toString(),
                            new TypeToken<List<com.evretix.CameraTranslator.PhotoScan.model.Point>>() {
                            }.getType());

                        //remove point all text
                        points.remove(0);

                        // Reads the first detected language of the first page; if any key on this
                        // path is missing, a JSONException is caught below and the method returns
                        // null, so the points are dropped as well.
                        String languageCode = new Gson().fromJson(
                            new JSONObject(resultJson).getJSONArray("responses").getJSONObject(0)
                                .getJSONObject("fullTextAnnotation")
                                .getJSONArray("pages").getJSONObject(0)
                                .getJSONObject("property").getJSONArray("detectedLanguages").getJSONObject(0)
                                .getString("languageCode"), new TypeToken<String>() {
                            }.getType());

                        Log.d("languageCode", "" + languageCode);

                        // Gives -1 for a code that is not in LangConstants.arrCode, and then the
                        // source language is left unchanged.
                        final int indexIn = Arrays.asList(LangConstants.arrCode).indexOf(languageCode);

                        Log.d("indexIn", "indexIn:" + indexIn);

                        if (indexIn != -1) {
                            Utils.getSharedPrefs(getActivity()).edit().putInt(Utils.LANGUAGE_FROM_CODE, indexIn).apply();
                            // A view may be changed only on the main thread.
                            spFrom.post(new Runnable() {
                                @Override
                                public void run() {
                                    spFrom.setSelectedIndex(indexIn);
                                }
                            });
                        }
                        return points;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }   
                }
                
            } catch (Exception e) {
                // Any failure, including the IOException above, gives null, which showResults
                // reports as "No Result".
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<com.evretix.CameraTranslator.PhotoScan.model.Point> points) {
            showResults(points);
        }

        /**
         * Stops the animation; on null it shows a toast, otherwise it joins the descriptions with
         * a leading space each, so ["Hi","there"] becomes " Hi there". If CustomCanvas.onReDraw is
         * null, the list is ignored and the controls stay disabled.
         */
        protected void showResults(List<com.evretix.CameraTranslator.PhotoScan.model.Point> points) {
            super.onPostExecute(points);

            viewAnim.setVisibility(View.GONE);
            viewAnim.clearAnimation();

            if (points == null) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "No Result", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (CustomCanvas.onReDraw != null) {
                    detectedText = "";
                    for (int i = 0; i < points.size(); ++i) {
                        com.evretix.CameraTranslator.PhotoScan.model.Point p = points.get(i);

                        detectedText += " " + p.getDescription();
                    }

                    CustomCanvas.textTran = detectedText;
                    imgDown.setEnabled(true);
                    vShare.setEnabled(true);
                    vSelectAll.setVisibility(View.VISIBLE);
                    viewTranslate.setVisibility(View.VISIBLE);
                    imgDown.setImageResource(R.drawable.ic_up);
                    tvFind.setText(R.string.danhdau);
                    // The offset centres the image vertically: a 2340-high screen with a 1440-high
                    // image gives (2340 - 1440) / 2 = 450.
                    CustomCanvas.onReDraw.reDraw(points, (screenHeight - scaledHeight) / 2);

                }
            }
        }
    }
}
