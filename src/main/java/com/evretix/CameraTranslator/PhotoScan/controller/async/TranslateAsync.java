/*
 * Sends one GET to the translate endpoint held in Const.TRANSLATE_GOOGLE, with the source code,
 * target code and URL-encoded text as query parameters. onResponse passes the body through
 * parseTranslation, which pulls out the first sentence's "trans". It then calls showTranslation,
 * which writes the result to the TextView and inserts a History row. The URL is built from the
 * static field when translate() is called, so remote config must already have filled it.
 */
package com.evretix.CameraTranslator.PhotoScan.controller.async;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.evretix.CameraTranslator.PhotoScan.controller.database.HistoryHelper;
import com.evretix.CameraTranslator.PhotoScan.controller.utils.Const;
import com.evretix.CameraTranslator.PhotoScan.model.History;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

import okhttp3.Call;

/**
 * Translates a text through Const.TRANSLATE_GOOGLE, shows the answer in a TextView and saves the
 * pair to the history. The request and the answer are the same as the detect screen's.
 */
public class TranslateAsync {
    private Context context;
    private String text;
    private String fromCode;
    private String toCode;
    private TextView result;

    public TranslateAsync(Context context, String text, String fromCode, String toCode, TextView result) {
        this.context = context;
        this.text = text;
        this.fromCode = fromCode;
        this.toCode = toCode;
        this.result = result;
    }

    /**
     * Sends the request; the callback runs on the main thread. A failed request or an answer
     * without a translation clears the TextView and saves nothing.
     */
    public void translate() {
        // UTF-8 is a charset every Java platform must support, so the fallback to the raw text is
        // not expected to be used.
        String encodeText = text;
        try {
            encodeText = URLEncoder.encode(text, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: text "hello world" with fromCode "auto" and toCode "vi" gives a tail of
        // "&sl=auto&tl=vi&q=hello+world", because URLEncoder turns spaces into "+".
        String requestURL = Const.TRANSLATE_GOOGLE + "&sl=" + fromCode + "&tl=" + toCode + "&q=" + encodeText;

        OkHttpUtils
                .get()
                .url(requestURL)
                .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 " +
                        "(KHTML, like Gecko) Chrome/66.0.3359.139 Safari/537.36")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("TranslateAsync", "translate failed", e);
                        result.setText("");
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // parseTranslation returns "" for a null, empty or malformed body. That
                        // means showTranslation always runs and the TextView is always reset.
                        showTranslation(parseTranslation((String) response));
                    }
                });
    }

    /**
     * The first sentence's "trans", or "" when the answer has none.
     */
    private String parseTranslation(String response) {
        String trans = "";
        if (response != null && !response.isEmpty()) {
            try {
                JSONObject json = new JSONObject(response);
                if (json.has("sentences")) {
                    // Only the first sentence is read, so an answer split into several sentences
                    // yields just the first part's translation. An empty array makes
                    // getJSONObject(0) throw a JSONException, which the catch turns into "".
                    JSONObject first = json.getJSONArray("sentences").getJSONObject(0);
                    if (first.has("trans")) {
                        trans = first.getString("trans");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return trans;
    }

    private void showTranslation(String trans) {
        // Clearing first means an empty result leaves the view blank rather than showing the
        // previous translation.
        result.setText("");
        if (trans != null && !trans.isEmpty()) {
            result.setText(trans);
            // Id 0 marks a History not yet inserted. A pair is saved only when a translation came
            // back, so empty answers never reach the history.
            HistoryHelper.getInstance(context).insert(new History(0, fromCode, text, toCode, trans));
        }
    }
}
