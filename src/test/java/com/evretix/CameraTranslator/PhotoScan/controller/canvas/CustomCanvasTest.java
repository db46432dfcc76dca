/*
 * Checks CustomCanvas's tap hit test. One text box is pushed through the static onReDraw hook with
 * an offset of 30. Each simulated tap reports, through the static
 * FragmentDetectPhotoScan.onGetText callback, either the text under the finger or an empty string.
 */
package com.evretix.CameraTranslator.PhotoScan.controller.canvas;

import android.view.MotionEvent;

import com.evretix.CameraTranslator.PhotoScan.AppTestBase;
import com.evretix.CameraTranslator.PhotoScan.model.Point;
import com.evretix.CameraTranslator.PhotoScan.view.fragment.main.FragmentDetectPhotoScan;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class CustomCanvasTest extends AppTestBase {
    /**
     * Holds the last text delivered to onGetText and is never cleared between taps, so an empty
     * result right after a hit proves the callback ran again with an empty string.
     */
    private final String[] got = new String[1];

    /**
     * Sends a down and an up at the same point, then returns whatever the callback stored.
     */
    private String tap(CustomCanvas c, int x, int y) {
        c.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        c.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        return got[0];
    }

    @Test
    public void hitTestUsesTheOutlinePaddedBy4AndShiftedByAddH() {
        CustomCanvas c = new CustomCanvas(RuntimeEnvironment.getApplication(), null);
        c.layout(0, 0, 400, 400);
        List<Point> box = new Gson().fromJson("[{description:Hi,boundingPoly:{vertices:"
                + "[{x:100,y:50},{x:200,y:50},{x:200,y:90},{x:100,y:90}]}}]", new TypeToken<List<Point>>() { }.getType());
        CustomCanvas.onReDraw.reDraw(box, 30);
        FragmentDetectPhotoScan.onGetText = s -> got[0] = s;
        // the box is x 100..200, y 80..120 on screen; padded: 96..204, 76..124
        assertEquals(" Hi", tap(c, 97, 100));
        // x 95 is one pixel left of the padded edge at 96, while 97 and 203 lie just inside
        // 96..204; the same one-pixel margins are checked on y at 76 and 124.
        assertEquals("", tap(c, 95, 100));
        assertEquals(" Hi", tap(c, 203, 100));
        assertEquals("", tap(c, 205, 100));
        assertEquals(" Hi", tap(c, 150, 77));
        assertEquals("", tap(c, 150, 75));
        assertEquals(" Hi", tap(c, 150, 123));
        assertEquals("", tap(c, 150, 125));
    }
}
