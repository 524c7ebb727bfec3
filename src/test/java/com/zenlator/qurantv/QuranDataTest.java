/*
 * Launches through the splash so the main screen sets up QuranData over the copied files. It then
 * checks that the Cache1 look-ups answer with the aya ids and ruku numbers the other tests rely
 * on.
 */
package com.zenlator.qurantv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zenlator.libquran.Cache1;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuranDataTest {
    @Before
    public void setUp() {
        Host.reset();
        Host.configure();
    }

    /** The main screen sets up QuranData over the files the splash copied; the look-ups answer from them. */
    @Test
    public void lookUpsAnswerFromTheCopiedData() throws Exception {
        Host.launch(StartUpActivity.class, Intent.CATEGORY_LAUNCHER, MainActivity.class);
        // Index 1 of the sura and juz tables gives 8 and 149, the same first ids that tapping sura
        // 2 and juz 2 selects.
        assertEquals(8, Cache1.ArrSura(1));
        assertEquals(149, Cache1.ArrJuz(1));
        assertEquals(8, Cache1.ArrRoukh(1));
        assertEquals(6237, Cache1.ArrRoukh(556));
        assertEquals(2, Cache1.ArrSuraRoukh(1));
        assertEquals(557, Cache1.ArrSuraRoukh(114));
        assertEquals(2, Cache1.ArrQuran(7, 1));
        assertEquals(1, Cache1.ArrQuran(7, 4));
        assertTrue(Cache1.getAya1(0, 0).startsWith("\u0628\u0650\u0633\u06e1\u0645\u0650 "));
    }
}
