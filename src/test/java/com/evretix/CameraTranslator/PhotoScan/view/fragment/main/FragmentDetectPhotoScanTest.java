/*
 * Runs the photo scan screen end to end on pictures drawn by the test. open() renders text into a
 * JPEG, starts CameraPhotoScanActivity on its path and wraps the static CustomCanvas.onReDraw, so
 * every detected word and the vertical offset land in words and addH. The tests wait for those
 * values, then read pixels of the overlay drawn over the image and send touches to it. They also
 * check the language labels, translation text, speech, share and panel controls, and cover an
 * empty picture, a failing service and a missing path.
 */
package com.evretix.CameraTranslator.PhotoScan.view.fragment.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evretix.CameraTranslator.PhotoScan.AppTestBase;
import com.evretix.CameraTranslator.PhotoScan.R;
import com.evretix.CameraTranslator.PhotoScan.controller.canvas.CustomCanvas;
import com.evretix.CameraTranslator.PhotoScan.controller.listener.OnReDraw;
import com.evretix.CameraTranslator.PhotoScan.controller.utils.Const;
import com.evretix.CameraTranslator.PhotoScan.model.Point;
import com.evretix.CameraTranslator.PhotoScan.model.ToaDoDiem;
import com.evretix.CameraTranslator.PhotoScan.view.activity.CameraPhotoScanActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics let drawText put real glyphs into the JPEG and let pixel() read what the overlay
 * actually drew; the qualifiers fix the screen size that the scaling checks depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp-xhdpi")
public class FragmentDetectPhotoScanTest extends AppTestBase {
    /**
     * Filled by the wrapped listener and never cleared, so within one test every open() adds to
     * the same list.
     */
    private final List<Point> words = new ArrayList<>();
    /**
     * The last vertical offset passed to the listener, added to word coordinates to turn them into
     * screen coordinates.
     */
    private int addH;

    /** Opens the detect screen as crop does, on an 800x300 JPEG with the text drawn at 80 px. */
    private CameraPhotoScanActivity open(String text) throws Exception {
        Bitmap b = Bitmap.createBitmap(800, 300, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(b);
        // A white background, so only the text gives dark pixels to detect.
        c.drawColor(-1);
        Paint p = new Paint();
        p.setTextSize(80);
        c.drawText(text, 40, 180, p);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "scan.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CameraPhotoScanActivity.class).putExtra("path", f.getPath());
        CameraPhotoScanActivity a = Robolectric.buildActivity(CameraPhotoScanActivity.class, i).setup().get();
        // The listener is read only after setup; the wrapper still forwards each call, so the
        // screen draws its outlines while the test records the words and the offset.
        OnReDraw real = CustomCanvas.onReDraw;
        CustomCanvas.onReDraw = (pts, h) -> { words.addAll(pts); addH = h; real.reDraw(pts, h); };
        return a;
    }

    private static void touch(View v, int action, int x, int y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static int pixel(View v, int x, int y) {
        // Draws the whole view into a fresh bitmap, because a view's rendered pixels can't be read
        // directly; each call renders again, so it shows the state at that moment.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(x, y);
    }

    @Test
    public void detectOutlinesWordsAndTranslatesTheDraggedOnes() throws Exception {
        CameraPhotoScanActivity a = open("Hello world");
        await(() -> !words.isEmpty());
        ImageView img = a.findViewById(R.id.imgView);
        // The overlay is the second child of the image's parent, and the touches and pixel reads
        // below go to it.
        View canvas = ((ViewGroup) img.getParent()).getChildAt(1);
        TextView tv = a.findViewById(R.id.tv), tvFind = a.findViewById(R.id.tvFind);
        TextView spFrom = a.findViewById(R.id.spFrom), spTo = a.findViewById(R.id.spTo);
        // scaled to screen width, outlines offset by half the unused screen height
        Bitmap shown = ((BitmapDrawable) img.getDrawable()).getBitmap();
        android.graphics.Point screen = new android.graphics.Point();
        a.getWindowManager().getDefaultDisplay().getRealSize(screen);
        assertEquals(screen.x, shown.getWidth());
        // The height scales by the same factor as the width, with integer division: at w411dp and
        // xhdpi the width is 822 px, so the height is 822 * 300 / 800 = 308.
        assertEquals(screen.x * 300 / 800, shown.getHeight());
        // The outlines are shifted down by half the screen height that the picture leaves unused,
        // which is the addH the listener received.
        assertEquals((screen.y - shown.getHeight()) / 2, addH);
        assertEquals("Hello", words.get(0).getDescription());
        assertEquals("world", words.get(1).getDescription());
        List<ToaDoDiem> hello = words.get(0).getBoundingPoly().getVertices();
        // x is the left edge of Hello's box and y is midway between its first and third vertices,
        // moved into screen coordinates by addH.
        int x = hello.get(0).getX(), y = (hello.get(0).getY() + hello.get(2).getY()) / 2 + addH;
        // Four pixels left of the word's edge lies its outline, in the colour of an unselected
        // word.
        assertEquals(0xFFFF5252, pixel(canvas, x - 4, y));
        assertEquals("English", spFrom.getText().toString());

        spTo.performClick();
        // Taps position 29 of the language popup, which the next line expects to be Spanish.
        ShadowListPopupWindow.getLatestListPopupWindow().getListView().performItemClick(null, 29, 29);
        assertEquals("Spanish", spTo.getText().toString());
        // Before any word is selected, tvFind shows the translation of all the detected text.
        await(() -> tvFind.getText().toString().equals("Hola Mundo"));

        // A press left of Hello shows the danhdau prompt. The moves cross Hello into world, and
        // the release inside world's box ends the selection, which becomes both words with a
        // leading space.
        touch(canvas, MotionEvent.ACTION_DOWN, x - 30, y);
        assertEquals(a.getString(R.string.danhdau), tvFind.getText().toString());
        touch(canvas, MotionEvent.ACTION_MOVE, x + 20, y);
        touch(canvas, MotionEvent.ACTION_MOVE, words.get(1).getBoundingPoly().getVertices().get(0).getX() + 20, y);
        touch(canvas, MotionEvent.ACTION_UP, words.get(1).getBoundingPoly().getVertices().get(1).getX() - 5, y);
        assertEquals(" Hello world", tv.getText().toString());
        // The selected word's outline changes colour at the same spot.
        assertEquals(0xFF00C853, pixel(canvas, x - 4, y));
        await(() -> tvFind.getText().toString().equals("Hola Mundo"));

        a.findViewById(R.id.imgSpeaker).performClick();
        await(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow never initialises the engine itself, so the test calls onInit; only then does
        // the screen speak, and it speaks in the source language.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(" Hello world", shadowOf(tts).getLastSpokenText());
        assertEquals("en", shadowOf(tts).getCurrentLanguage().getLanguage());

        a.findViewById(R.id.vShare).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent whose text is the selected words.
        assertEquals(" Hello world", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        View panel = a.findViewById(R.id.viewTranslate);
        // imgDown toggles the translation panel between gone and visible.
        a.findViewById(R.id.imgDown).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        a.findViewById(R.id.imgDown).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        // Swapping the languages also moves the translation into tv, and tvFind then shows that
        // text translated back into English.
        a.findViewById(R.id.imgTransfer).performClick();
        assertEquals("Spanish", spFrom.getText().toString());
        assertEquals("Hola Mundo", tv.getText().toString());
        await(() -> tvFind.getText().toString().equals("Hello World"));
    }

    @Test
    public void theSourceLanguageComesFromThePicturesWords() throws Exception {
        CameraPhotoScanActivity a = open("el perro come pan");
        await(() -> !words.isEmpty());
        assertEquals("Spanish", ((TextView) a.findViewById(R.id.spFrom)).getText().toString());
    }

    @Test
    public void noWordsOrAFailingServiceShowNoResult() throws Exception {
        open("");
        await(() -> "No Result".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(words.isEmpty());

        // Reset first, so the await below can't pass on the toast left by the empty picture.
        ShadowToast.reset();
        // Points both service URLs at paths of the server whose address the standin.url system
        // property holds; the /novision answer is expected to give no words, so the screen again
        // toasts No Result.
        Const.TRANSLATE_GOOGLE = System.getProperty("standin.url") + "/translate?client=gtx";
        Const.getDataParam = System.getProperty("standin.url") + "/novision";
        open("Hello world");
        await(() -> "No Result".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(words.isEmpty());
    }

    @Test
    public void noImagePathClosesTheScreen() {
        CameraPhotoScanActivity a = Robolectric.buildActivity(CameraPhotoScanActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, FragmentDetectPhotoScan.newInstance(null)).commitNow();
        // A fragment created with a null path finishes its activity as soon as commitNow attaches
        // it.
        assertTrue(a.isFinishing());
    }
}
