/*
 * Chooses the folder for the app's "QuranMajeed" files and caches it under the "sdcard_path"
 * preference. When primary external storage is removable, a path under Android/data is built and
 * returned without being saved. Otherwise the saved path is kept while it exists, and a new one is
 * picked from the app's external files folders and saved.
 */
package app.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;

public class StoragePathHelper {
    public static String getStoragePath(Context context) {
        String sdcardPath = getPreference("sdcard_path", "", context);
        File sdcardFile = new File(sdcardPath);
        // The removable-storage branch runs before the saved path is checked, so it wins whatever
        // is stored.
        if (Environment.isExternalStorageRemovable()) {
            //External SD - will go to android/data
            sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/files/QuranMajeed";
        } else if (!sdcardFile.exists()) {
            //Set Path preference
            File[] dirs = context.getExternalFilesDirs("QuranMajeed");

            // Uses the second folder, usually on secondary storage, when it exists and is
            // non-null.
            if (dirs.length > 1 && dirs[1] != null) {
                sdcardFile = dirs[1];
            } else {
                sdcardFile = dirs[0];
            }
            // A path containing "emulated" counts as internal shared storage, so the first folder
            // is used in that case.
            if (!sdcardFile.getAbsolutePath().contains("emulated")) {
                //Storage that is not emulated
                sdcardPath = sdcardFile.getAbsolutePath();
            } else {
                sdcardPath = dirs[0].getAbsolutePath();
            }
            // Saving the path lets later calls return it at once while the folder still exists.
            setPreference("sdcard_path", sdcardPath, context);
        }
        return sdcardPath;
    }

    public static String getPreference(String key, String defaultValue, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static void setPreference(String key, String value, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        // commit writes synchronously, so the new path is stored before getStoragePath returns.
        editor.commit();
    }
}
