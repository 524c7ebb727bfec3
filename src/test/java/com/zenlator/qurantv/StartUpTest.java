package com.zenlator.qurantv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.helper.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    @Before
    public void setUp() {
        Host.reset();
        Host.configure();
    }

    @Test
    public void launcherCopiesTheDataStoresTheVersionAndOpensTheMainScreen() throws Exception {
        MainActivity main = Host.launch(StartUpActivity.class, Intent.CATEGORY_LAUNCHER, MainActivity.class);
        File files = main.getFilesDir();
        assertTrue(new File(files, "startCache").length() > 0);
        assertTrue(new File(files, "Script/PDMS_IslamicFont/t.bin").length() > 0);
        assertTrue(new File(files, "As-Sudays-Shraym/001-01.mp3").exists());
        assertEquals(1, PreferenceStore.getInt("INSTALLED_VERSION", 0));
    }
}
