/*
 * Exercises the history tab of MainActivity. Two translations are run on the first tab through its
 * spinners, input and run button, which saves them, and the history list then shows them newest
 * first. row() flattens each row into one string of language names, flag resource names and texts,
 * so a whole row is checked in one assertion. side() checks speaking, copying and sharing on
 * either half of a row. delete() removes the first row through its confirmation dialog, down to
 * the empty view and its link back to the first page.
 */
package com.evretix.CameraTranslator.PhotoScan.view.fragment.main;

import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evretix.CameraTranslator.PhotoScan.AppTestBase;
import com.evretix.CameraTranslator.PhotoScan.R;
import com.evretix.CameraTranslator.PhotoScan.controller.database.HistoryHelper;
import com.evretix.CameraTranslator.PhotoScan.view.activity.MainActivity;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HistoryPhotoScanFragmentTest extends AppTestBase {
    /**
     * The first translation's row in row()'s format, checked both before and after the newer row
     * is deleted.
     */
    private static final String OLDEST = "English flag_en The house is big > Spanish flag_es La casa es grande";
    private MainActivity a;

    private void pick(int id, String lang) {
        MaterialSpinner s = a.findViewById(id);
        // The drop-down leaves out the selected item, so items after it sit one position earlier:
        // with index 3 selected, the item at index 5 is clicked at position 4.
        int i = s.getItems().indexOf(lang);
        s.getListView().performItemClick(null, i > s.getSelectedIndex() ? i - 1 : i, 0);
    }

    private void translate(String from, String to, String input, String expected) throws Exception {
        pick(R.id.spSource, from);
        pick(R.id.spResult, to);
        ((EditText) a.findViewById(R.id.etSource)).setText(input);
        a.findViewById(R.id.ivRun).performClick();
        await(() -> ((TextView) a.findViewById(R.id.tvResult)).getText().toString().equals(expected));
    }

    private String row(View r) {
        return ((TextView) r.findViewById(R.id.tvLang)).getText() + " " + flag(r, R.id.ivFlag) + " "
                + ((TextView) r.findViewById(R.id.tvSource)).getText() + " > "
                + ((TextView) r.findViewById(R.id.tvLangR)).getText() + " " + flag(r, R.id.ivFlagR) + " "
                + ((TextView) r.findViewById(R.id.tvResult)).getText();
    }

    /**
     * Names the drawable resource the flag ImageView was created from, such as flag_es, so flags
     * are compared by name instead of by bitmap.
     */
    private String flag(View r, int id) {
        return a.getResources().getResourceEntryName(
                shadowOf(((ImageView) r.findViewById(id)).getDrawable()).getCreatedFromResId());
    }

    private void delete(RecyclerView rv, int which) {
        // Always acts on the first visible row, which is the newest.
        rv.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Runs the posted work, so the list and the database reflect the dialog answer before the
        // caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void listsNewestFirstActsOnBothSidesDeletesAfterConfirmAndLeadsBack() throws Exception {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        translate("English", "Spanish", "The house is big", "La casa es grande");
        translate("Spanish", "English", "El perro es grande", "The dog is big");
        ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Lets the tab switch and the list loading finish before the rows are read.
        shadowOf(getMainLooper()).idle();
        RecyclerView rv = a.findViewById(R.id.rv_history);
        assertEquals(2, rv.getAdapter().getItemCount());
        View newest = rv.getChildAt(0);
        assertEquals("Spanish flag_es El perro es grande > English flag_en The dog is big", row(newest));
        assertEquals(OLDEST, row(rv.getChildAt(1)));
        side(newest, R.id.ivVolumeIn, R.id.ivCopyIn, R.id.ivShareIn, "El perro es grande", "es");
        side(newest, R.id.ivVolume, R.id.ivCopy, R.id.ivShare, "The dog is big", "en");

        delete(rv, DialogInterface.BUTTON_NEGATIVE);
        // Cancelling keeps both the adapter's row and the stored entry.
        assertEquals("2 2", rv.getAdapter().getItemCount() + " " + HistoryHelper.getInstance(a).getAll().size());
        delete(rv, DialogInterface.BUTTON_POSITIVE);
        // The positive button removed the newest entry, so the house translation is now first in
        // the store and on screen.
        assertEquals("The house is big", HistoryHelper.getInstance(a).getAll().get(0).getInText());
        assertEquals(OLDEST, row(rv.getChildAt(0)));
        delete(rv, DialogInterface.BUTTON_POSITIVE);
        // Deleting the last row hides the list and shows the empty view, whose tvLetTrans leads
        // back to page 0 of the pager.
        assertEquals(View.VISIBLE, a.findViewById(R.id.v_empty).getVisibility());
        assertEquals(View.GONE, rv.getVisibility());
        a.findViewById(R.id.tvLetTrans).performClick();
        assertEquals(0, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
    }

    private void side(View r, int speak, int copy, int share, String s, String lang) throws Exception {
        // Keeps the previous engine, so the wait below ends only on a new one created by this
        // click.
        TextToSpeech old = ShadowTextToSpeech.getLastTextToSpeechInstance();
        r.findViewById(speak).performClick();
        await(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != old);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The shadow doesn't initialise, so the test fires onInit; the spoken text and the
        // language code are checked together as one string.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(s + lang, tts.getLastSpokenText() + tts.getCurrentLanguage().getLanguage());
        // Cleared, so the copy toast check can't match a toast shown earlier.
        ShadowToast.reset();
        r.findViewById(copy).performClick();
        assertEquals(s, a.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        assertEquals(a.getString(R.string.copied), ShadowToast.getTextOfLatestToast());
        r.findViewById(share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(s, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }
}
