/*
 * Covers the splash activities. The launcher and TV launcher copy the data into the files
 * directory and open their screens, and an INSTALLED_VERSION check decides whether to copy again.
 * It also covers the about view and the permission request with the TV splash's offer to ask
 * again.
 */
package com.zenlator.qurantv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.io.File;
import java.nio.file.Files;

import app.helper.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    @Before
    public void setUp() {
        Host.reset();
        Host.configure();
    }

    @Test
    public void launcherCopiesTheDataStoresTheVersionAndOpensTheMainScreen() throws Exception {
        MainActivity main = Host.launch(StartUpActivity.class, Intent.CATEGORY_LAUNCHER, MainActivity.class);
        File files = main.getFilesDir();
        // The launch copies startCache, a font file and the default reciter's first ruku.
        assertTrue(new File(files, "startCache").length() > 0);
        assertTrue(new File(files, "Script/PDMS_IslamicFont/t.bin").length() > 0);
        assertTrue(new File(files, "As-Sudays-Shraym/001-01.mp3").exists());
        // The stored version is 1, the same number the about view shows in brackets.
        assertEquals(1, PreferenceStore.getInt("INSTALLED_VERSION", 0));
    }

    @Test
    public void onlyANewerVersionCopiesTheDataAgain() throws Exception {
        Activity splash = Robolectric.buildActivity(StartUpActivity.class, LAUNCHER).setup().get();
        File cache = new File(splash.getFilesDir(), "startCache");
        long size = cache.length();
        // After startCache is overwritten with 7 bytes, a launch at the same version leaves it
        // alone. Once INSTALLED_VERSION is set back to 0, the next launch copies it again at its
        // original size and stores 1.
        Files.write(cache.toPath(), "changed".getBytes());
        Robolectric.buildActivity(StartUpActivity.class, LAUNCHER).setup();
        assertEquals(7, cache.length());
        PreferenceStore.putInt("INSTALLED_VERSION", 0);
        Robolectric.buildActivity(StartUpActivity.class, LAUNCHER).setup();
        assertEquals(size, cache.length());
        assertEquals(1, PreferenceStore.getInt("INSTALLED_VERSION", 0));
        Host.run(100);
    }

    @Test
    public void aboutShowsTheVersionAndClosesOnATap() {
        // The about intent opens the same splash activity showing the version, and a tap on the
        // splash image finishes it.
        Activity about = Robolectric.buildActivity(StartUpActivity.class, new Intent("about")).setup().get();
        assertEquals("v1.0 (1)", ((TextView) about.findViewById(R.id.svVersion)).getText().toString());
        about.findViewById(R.id.ivSplash).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void tvLauncherOpensTheTvScreen() throws Exception {
        TvActivity tv = Host.launch(TVStartUpActivity.class, Intent.CATEGORY_LEANBACK_LAUNCHER, TvActivity.class);
        assertTrue(new File(tv.getFilesDir(), "startCache").length() > 0);
    }

    @Test
    public void splashAsksForMissingPermissionsAndTvOffersToAskAgain() throws Exception {
        // Two permissions are granted beforehand, so the request names only the other two, in this
        // order.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WAKE_LOCK, Manifest.permission.ACCESS_NETWORK_STATE);
        String[] missing = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_WIFI_STATE};
        Activity splash = Robolectric.buildActivity(StartUpActivity.class, LAUNCHER).setup().get();
        assertArrayEquals(missing, shadowOf(splash).getLastRequestedPermission().requestedPermissions);

        Intent tvLauncher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
        Activity tv = Robolectric.buildActivity(TVStartUpActivity.class, tvLauncher).setup().get();
        // A result with code 109 and both permissions denied makes the TV splash show a rejection
        // message. Its ask-again button requests the same two permissions with code 105.
        tv.onRequestPermissionsResult(109, missing, new int[] {-1, -1});
        Host.run(500);
        View root = tv.findViewById(android.R.id.content);
        assertTrue(find(root, "Permission was rejected").isShown());
        find(root, "Allow to Ask Again").performClick();
        PermissionsRequest request = shadowOf(tv).getLastRequestedPermission();
        assertEquals(105, request.requestCode);
        assertArrayEquals(missing, request.requestedPermissions);
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string; it returns
     * null when none matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }
}
