/*
 * Stores and reads one ayat id under "ayat_id" in the private "Pref" shared preferences, through a
 * single lazily created instance.
 */
package app.audio;

import android.content.Context;
import android.content.SharedPreferences;

public class AyatPrefs {

    private static AyatPrefs instance;

    public static AyatPrefs getInstance() {
        if (instance == null) {
            // The double-checked creation locks on PlaybackService.class.
            synchronized (PlaybackService.class) {
                if (instance == null)
                    instance = new AyatPrefs();
            }
        }
        return instance;
    }

    public int getAyatId(Context c) {
        SharedPreferences prefs = c.getSharedPreferences("Pref", Context.MODE_PRIVATE);

        // Returns -1 when nothing has been saved.
        return prefs.getInt("ayat_id", -1);
    }

    public void saveAyatId(int id, Context c) {
        SharedPreferences prefs = c.getSharedPreferences("Pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("ayat_id", id);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

}
