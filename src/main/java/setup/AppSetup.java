package setup;

import android.app.Activity;

import app.helper.PreferenceStore;

/**
 * Runs first on every launch, before a screen reads its settings.
 */
public class AppSetup {
    public static void init(Activity activity) {
        PreferenceStore.init(activity);
    }
}
