/*
 * Boots the app the way the home screen would: it asks the package manager for the launch intent,
 * loads the activity class named in it and drives that class through Robolectric's setup
 * lifecycle. Once remote config reports success, it walks the decor view tree depth first and
 * prints every non-empty visible text. It then draws the same tree into an ARGB_8888 bitmap and
 * saves it as a PNG. The fixed screen qualifiers give the decor view a real size, which the bitmap
 * needs.
 */
package com.evretix.CameraTranslator.PhotoScan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evretix.CameraTranslator.PhotoScan.controller.utils.Const;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start: launches the activity that the manifest declares as the launcher, as Robolectric
 * hosts it, prints the texts on screen and writes a screenshot (run with -Dtest=LaunchApp).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp")
public class LaunchApp extends AppTestBase {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        final Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        await(() -> Const.checkFirebaseSuccessful());
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen of " + launcher.getSimpleName() + ":");
        printTexts(root);
        // Bitmap.createBitmap rejects a zero width or height, so this relies on the decor view
        // having been laid out at the configured size.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The screenshot system property overrides the output path; the default path is relative
        // to the working directory.
        String file = System.getProperty("screenshot", "target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }

    private static void printTexts(View view) {
        // A view with no visible part on screen is skipped together with all of its children.
        if (!view.getGlobalVisibleRect(new android.graphics.Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
