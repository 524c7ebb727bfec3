package quran;

import android.app.Activity;

import com.zenlator.libquran.Cache1;

import app.helper.PreferenceStore;

/**
 * The Quran look-ups of the native library, set up over the data folder the splash screen fills.
 */
public class QuranData {
    /** The folder holding the Quran data files; the splash screen sets it to the app's files folder. */
    public static String dataDir;
    public static Cache1 cache;

    /** Screens that show the selected aya. */
    public interface AyaSelectionListener {
    }

    public static void initialize(Activity activity) {
        cache = new Cache1(activity, 0);
        Cache1.setBasePath1(dataDir, activity);
        Cache1.setScript1("PDMS_IslamicFont");
    }

    /** True until the data has been set up. */
    public static boolean isBusy() {
        return cache == null;
    }

    public static boolean isPurchased() {
        return PreferenceStore.getBoolean("is_full", false);
    }
}
