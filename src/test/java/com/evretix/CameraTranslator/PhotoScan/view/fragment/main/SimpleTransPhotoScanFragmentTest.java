/*
 * Tests the typed-translation tab of MainActivity, which is built and set up fresh before each
 * test. translate() picks both languages with the drop-down arithmetic a user's tap needs, types
 * the input, taps run and waits for the result. The tests then check the saved history entry, the
 * language labels, speech, clipboard, share and voice input. Two tests first wait for
 * Const.checkFirebaseSuccessful, so they run after the remote config fetch has finished.
 */
package com.evretix.CameraTranslator.PhotoScan.view.fragment.main;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.evretix.CameraTranslator.PhotoScan.AppTestBase;
import com.evretix.CameraTranslator.PhotoScan.R;
import com.evretix.CameraTranslator.PhotoScan.controller.database.HistoryHelper;
import com.evretix.CameraTranslator.PhotoScan.controller.utils.Const;
import com.evretix.CameraTranslator.PhotoScan.model.History;
import com.evretix.CameraTranslator.PhotoScan.view.activity.MainActivity;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SimpleTransPhotoScanFragmentTest extends AppTestBase {
    /**
     * Kept so the test can drive the activity through pause and resume later.
     */
    private ActivityController<MainActivity> c;
    private MainActivity a;

    @Before
    public void start() {
        c = Robolectric.buildActivity(MainActivity.class).setup();
        a = c.get();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A user's tap in the spinner's drop-down list, which leaves out the selected item. */
    private void pick(int id, String name) {
        MaterialSpinner s = a.findViewById(id);
        int i = s.getItems().indexOf(name);
        // For example, with index 2 selected, the item at index 4 is shown at position 3; items
        // before the selected one keep their index.
        if (i > s.getSelectedIndex()) i--;
        s.getListView().performItemClick(null, i, i);
    }

    private void translate(String from, String to, String input, String expected) throws Exception {
        pick(R.id.spSource, from);
        pick(R.id.spResult, to);
        ((EditText) a.findViewById(R.id.etSource)).setText(input);
        a.findViewById(R.id.ivRun).performClick();
        await(() -> text(R.id.tvResult).equals(expected));
    }

    @Test
    public void translatesTypedTextAfterFetchingRemoteConfigAndSavesIt() throws Exception {
        await(Const::checkFirebaseSuccessful);
        // The static translate URL is emptied after the remote config has arrived, and the
        // translation below is still expected to succeed and be saved with the codes en and es.
        Const.TRANSLATE_GOOGLE = "";
        translate("English", "Spanish", "The house is big", "La casa es grande");
        assertEquals(View.VISIBLE, a.findViewById(R.id.vResult).getVisibility());
        History h = HistoryHelper.getInstance(a).getAll().get(0);
        assertEquals("en The house is big es La casa es grande",
                h.getInCode() + " " + h.getInText() + " " + h.getOutCode() + " " + h.getOutText());
    }

    @Test
    public void emptyInputAutoDetectSearchKeySwapClearAndResume() throws Exception {
        await(Const::checkFirebaseSuccessful);
        EditText et = a.findViewById(R.id.etSource);
        et.setText("   ");
        a.findViewById(R.id.ivRun).performClick();
        // Blank input gives no translation, so the result view stays invisible.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.vResult).getVisibility());

        a.findViewById(R.id.ivSwap).performClick();
        // The swap puts Auto Detect into the source label and English into the result label.
        assertEquals("Auto Detect English", text(R.id.tvLang) + " " + text(R.id.tvLangR));
        pick(R.id.spResult, "Spanish");
        et.setText("The house is big");
        // The keyboard's search action starts a translation just as the run button does; an
        // auto-detected source is stored with the code auto.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> text(R.id.tvResult).equals("La casa es grande"));
        assertEquals("auto", HistoryHelper.getInstance(a).getAll().get(0).getInCode());

        a.findViewById(R.id.ivClear).performClick();
        assertEquals("", et.getText().toString());
        pick(R.id.spSource, "French");
        // The source is French and the result Spanish at this point, so the swap gives Spanish to
        // French, which must still show after pause and resume.
        a.findViewById(R.id.ivSwap).performClick();
        c.pause().resume();
        assertEquals("Spanish French", text(R.id.tvLang) + " " + text(R.id.tvLangR));
    }

    @Test
    public void speaksCopiesAndSharesSourceAndResult() throws Exception {
        translate("English", "Spanish", "The house is big", "La casa es grande");
        side(R.id.ivVolume, R.id.ivCopy, R.id.ivShare, "La casa es grande", "es");
        side(R.id.ivVolumeSource, R.id.ivCopySource, R.id.ivShareSource, "The house is big", "en");
    }

    private void side(int speak, int copy, int share, String s, String lang) throws Exception {
        // Remembers the engine from any earlier click, so the wait ends only on the one created
        // here.
        TextToSpeech old = ShadowTextToSpeech.getLastTextToSpeechInstance();
        a.findViewById(speak).performClick();
        await(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != old);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Initialisation is fired by hand, and the spoken text plus the language code is compared
        // as one string, for example "La casa es grande" followed by "es".
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(s + lang, tts.getLastSpokenText() + tts.getCurrentLanguage().getLanguage());
        // Cleared, so the copy toast check can't match a toast shown earlier.
        ShadowToast.reset();
        a.findViewById(copy).performClick();
        assertEquals(s, a.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        assertEquals(a.getString(R.string.copied), ShadowToast.getTextOfLatestToast());
        a.findViewById(share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(s, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void voiceInputThroughTheAdGateFillsTheInputOrToasts() throws Exception {
        pick(R.id.spSource, "English");
        a.findViewById(R.id.ivSpeak).performClick();
        Intent speech = shadowOf(a).peekNextStartedActivityForResult().intent;
        // Picking English makes the recognizer intent carry the language code en.
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH + "en",
                speech.getAction() + speech.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // Of the two returned results, only the first goes into the input.
        shadowOf(a).receiveResult(speech, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("the house is big", "the mouse"))));
        assertEquals("the house is big", text(R.id.etSource));

        // Robolectric now resolves started intents against installed activities, and nothing
        // handles speech recognition, so starting the recognizer fails and the screen toasts
        // instead.
        shadowOf(a.getApplication()).checkActivities(true);
        a.findViewById(R.id.ivSpeak).performClick();
        assertEquals("Opps! Your device doesn't support Speech to Text", ShadowToast.getTextOfLatestToast());
    }
}
