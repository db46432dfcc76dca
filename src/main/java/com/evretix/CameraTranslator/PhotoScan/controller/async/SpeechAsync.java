/*
 * Speaks a text aloud in the language a code names. doInBackground picks a Locale off the main
 * thread. onPostExecute then creates the TextToSpeech with that Locale captured, and its init
 * callback sets the language, attaches a progress listener and speaks. The engine is shut down
 * when the utterance finishes or fails. Each instance serves one utterance, since an AsyncTask can
 * be executed only once.
 */
package com.evretix.CameraTranslator.PhotoScan.controller.async;

import android.content.Context;
import android.os.AsyncTask;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.evretix.CameraTranslator.PhotoScan.controller.utils.Utils;

import java.util.Locale;

/**
 * Speaks a text in a language. The locale is looked up in the background; the TextToSpeech is
 * built on the main thread in onPostExecute and shut down once the text has been spoken.
 */
public class SpeechAsync extends AsyncTask<Void, Void, Locale> {
    private Context context;
    private String text;
    private String languageCode;
    /**
     * The listeners reach the engine through this field, because an anonymous listener passed to
     * the constructor cannot refer to the object it is helping to build.
     */
    private TextToSpeech textToSpeech;

    public SpeechAsync(Context context, String text, String languageCode) {
        this.context = context;
        this.text = text;
        this.languageCode = languageCode;
    }

    /**
     * The first available locale whose language is the code's language part ("zh" for "zh-CN"),
     * else a locale made from the code itself.
     */
    @Override
    protected Locale doInBackground(Void... voids) {
        // split on "-" keeps the whole code when there is no hyphen, so "en" stays "en" while
        // "zh-TW" becomes "zh".
        String language = languageCode.split("-")[0];
        for (Locale locale : Utils.getAvailableLocale()) {
            if (locale.getLanguage().equals(language)) {
                return locale;
            }
        }
        // Reached only when no available locale has a matching language; the whole code, hyphen
        // and region included, becomes the new locale's language.
        return new Locale(languageCode);
    }

    @Override
    protected void onPostExecute(final Locale locale) {
        textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Any other status returns without speaking.
                if (status == TextToSpeech.SUCCESS) {
                    textToSpeech.setLanguage(locale);
                    textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String utteranceId) {
                        }

                        @Override
                        public void onDone(String utteranceId) {
                            textToSpeech.shutdown();
                        }

                        @Override
                        public void onError(String utteranceId) {
                            textToSpeech.shutdown();
                        }
                    });
                    // QUEUE_FLUSH drops whatever the engine had queued before. The fixed id
                    // "speech" is what onDone and onError receive, and both ignore it.
                    textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "speech");
                }
            }
        });
    }
}
