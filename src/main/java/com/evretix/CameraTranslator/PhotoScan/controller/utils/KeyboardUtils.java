/*
 * Registers a global layout listener on the activity's content view. After each layout pass it
 * compares the window's visible area with the root view's height to decide whether the soft
 * keyboard is showing. Nothing here removes the listener, so it stays attached for the life of the
 * view tree.
 */
package com.evretix.CameraTranslator.PhotoScan.controller.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells a listener when the soft keyboard shows or hides, by watching the activity's visible frame.
 */
public class KeyboardUtils {

    public interface SoftKeyboardToggleListener {
        void onToggleSoftKeyboard(boolean isVisible);
    }

    /**
     * The keyboard counts as shown when it hides more than a quarter of the root view. It starts
     * as hidden, and the listener hears only changes, not every layout pass.
     */
    public static void addKeyboardToggleListener(Activity activity, final SoftKeyboardToggleListener listener) {
        final View root = activity.findViewById(android.R.id.content);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Each registration keeps its own last answer, so separate listeners never share
            // state.
            private boolean lastVisible = false;

            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                root.getWindowVisibleDisplayFrame(frame);
                int rootHeight = root.getRootView().getHeight();
                // Example: root height 2000 with visible bottom 1300 gives hidden 700, which is
                // more than 2000/4 = 500, so the keyboard counts as shown. A bottom of 1900 gives
                // 100 and counts as hidden. The rootHeight > 0 test keeps an unmeasured view
                // reported as hidden.
                int hidden = rootHeight - frame.bottom;
                boolean visible = rootHeight > 0 && hidden > rootHeight / 4;
                if (visible != lastVisible) {
                    lastVisible = visible;
                    listener.onToggleSoftKeyboard(visible);
                }
            }
        });
    }
}
