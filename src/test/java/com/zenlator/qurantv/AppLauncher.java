/*
 * Runs the phone or TV app end to end under Robolectric. It writes one ruku for a reciter, starts
 * the audio server on that folder and sets up media and display. It then launches the splash as
 * the launcher would, follows it to the next activity and runs the main looper for 6000 ms.
 * Finally it prints the screen's visible texts, any showing dialog and the latest toast, and draws
 * the window into a PNG under target.
 */
package com.zenlator.qurantv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import audioserver.AudioServer;

/**
 * The start command (see README): launches the phone or TV app (-Dscreen=phone|tv) as its
 * launcher does, with the audio server stand-in serving target/audio-server/root, runs it for a
 * few seconds, prints what its screen shows and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        boolean tv = "tv".equals(System.getProperty("screen"));
        File root = new File("target/audio-server/root");
        // Marker ends at 2, 4, … 16 s give eight ayat, and the mp3 is sized to 16 s.
        Host.writeRuku(root, "As-Sudays-Shraym", "002-01", 2, 4, 6, 8, 10, 12, 14, 16);
        AudioServer server = Host.startAudioServer(root);
        Host.configure();
        // Each app is reached through its own launcher category: leanback for TV, the plain
        // launcher for the phone.
        Activity activity = tv ? Host.launch(TVStartUpActivity.class, Intent.CATEGORY_LEANBACK_LAUNCHER, TvActivity.class)
                : Host.launch(StartUpActivity.class, Intent.CATEGORY_LAUNCHER, MainActivity.class);
        Host.run(6000);
        System.out.println("Screen: " + activity.getClass().getName());
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getTextOfLatestToast() != null)
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        // The bitmap takes the decor view's laid-out size, which comes from the landscape 640×360
        // dp qualifier. NATIVE graphics mode is what lets draw() put real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screenshot-" + (tv ? "tv" : "phone") + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        server.stop();
    }

    /**
     * Walks the view tree depth first and skips any view that is not shown, together with its
     * children. Each non-empty TextView is printed indented by two spaces.
     */
    private static void printTexts(View view) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
