/*
 * Small lookups: reads a named string resource and returns null when it is missing, and finds the
 * value paired with a key across two parallel string arrays.
 */
package app.measurement;

import android.content.Context;
import android.content.res.Resources;

import common.Checks;
import common.ResourceStringReader;

public final class ResourceUtils {
    public static String getResourceValue(Context context, String resourceName) {
        try {
            return new ResourceStringReader(context).getString(resourceName);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    // Returns the value paired with the first key equal to the given one (null matches null)
    public static String findMappedValue(String key, String[] mapKeys, String[] mapValues) {
        Checks.checkNotNull(mapKeys);
        Checks.checkNotNull(mapValues);
        // Only indexes present in both arrays are searched; with keys {"a","b"} and values {"1"},
        // looking up "b" returns null.
        int min = Math.min(mapKeys.length, mapValues.length);
        for (int i = 0; i < min; i++) {
            String mapKey = mapKeys[i];
            // When the same key appears more than once, the first pair wins.
            if (key == null && mapKey == null) {
                return mapValues[i];
            }
            if (key != null && key.equals(mapKey)) {
                return mapValues[i];
            }
        }
        return null;
    }
}
