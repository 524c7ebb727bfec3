/*
 * Reads typed config values by key, each with a caller-supplied default.
 */
package ads.internal;

public interface ConfigValueReader {
    String getString(String key, String defaultValue);

    Double getDouble(String key, double defaultValue);

    Boolean getBoolean(String key, boolean defaultValue);

    Long getLong(String key, long defaultValue);
}
