package utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * Base class to offer single key-value -type preferences as file backed class properties.
 */
public class PreferencesBase {
    /**
     * Held weakly so preference objects do not keep a context alive. Once it is collected, every
     * load returns its default and every save is dropped.
     */
    private WeakReference<Context> contextRef;
    private String storageName;

    /**
     * Constructor.
     *
     * @param context     Context to use
     * @param storageName Preferences storage name
     */
    protected PreferencesBase(Context context, String storageName) {
        // Both arguments are checked up front, so a bad argument fails here rather than on the
        // first read or write.
        if (context == null) {
            throw new IllegalArgumentException("ctx can't be null");
        }
        if (storageName == null) {
            throw new IllegalArgumentException("storageName can't be null");
        }

        contextRef = new WeakReference<>(context);
        this.storageName = storageName;
    }

    /**
     * Retrieves SharedPreferences.Editor for writing into storage.
     *
     * @return SharedPreferences.Editor
     */
    protected SharedPreferences.Editor getEditor() {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) {
            return null;
        }

        return prefs.edit();
    }

    /**
     * Retrieves storage base preferences.
     *
     * @return SharedPreferences
     */
    protected SharedPreferences getPrefs() {
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }

        // MODE_PRIVATE keeps the file to this app. storageName picks the file, so subclasses using
        // the same name share keys.
        return context.getSharedPreferences(storageName, Context.MODE_PRIVATE);
    }

    /**
     * Retrieves a boolean value, if exists on the storage.
     *
     * @param key          Storage key to search
     * @param defaultValue Default value to return if none is stored
     * @return Stored value if exists, default value otherwise
     */
    protected boolean loadBooleanValue(String key, boolean defaultValue) {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) {
            return defaultValue;
        }
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * Retrieves a date value, if exists on the storage.
     *
     * @param key          Storage key to search
     * @param defaultValue Default value to return if none is stored
     * @return Stored value if exists, default value otherwise
     */
    protected Date loadDateValue(String key, Date defaultValue) {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) {
            return defaultValue;
        }
        // -1 marks "no date". Saving null stores -1, and a date exactly -1 ms from the epoch also
        // reads back as defaultValue.
        long ticks = prefs.getLong(key, -1);
        return ticks == -1 ? defaultValue : new Date(ticks);
    }

    /**
     * Retrieves an integer value, if exists on the storage.
     *
     * @param key          Storage key to search
     * @param defaultValue Default value to return if none is stored
     * @return Stored value if exists, default value otherwise
     */
    protected int loadIntValue(String key, int defaultValue) {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) {
            return defaultValue;
        } else if (!prefs.contains(key)) {
            return defaultValue;
        } else {
            return prefs.getInt(key, defaultValue);
        }
    }

    /**
     * Retrieves a string value, if exists on the storage.
     *
     * @param key          Storage key to search
     * @param defaultValue Default value to return if none is stored
     * @return Stored value if exists, default value otherwise
     */
    protected String loadStringValue(String key, String defaultValue) {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) {
            return defaultValue;
        }

        return prefs.getString(key, defaultValue);
    }

    /**
     * Retrieves an URI value, if exists on the storage.
     *
     * @param key          Storage key to search
     * @param defaultValue Default value to return if none is stored
     * @return Stored value if exists, default value otherwise
     */
    protected Uri loadUriValue(String key, Uri defaultValue) {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) {
            return defaultValue;
        }
        String uriString = prefs.getString(key, null);
        if (uriString == null) {
            return defaultValue;
        }

        // The stored string is parsed without validation; Uri.parse accepts any text.
        return Uri.parse(uriString);
    }

    /**
     * Saves a boolean value into storage.
     *
     * @param key   Key name to be used
     * @param value Boolean value to store
     */
    protected void saveBooleanValue(String key, boolean value) {
        SharedPreferences.Editor editor = getEditor();
        if (editor == null) {
            return;
        }
        editor.putBoolean(key, value);
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        editor.apply();
    }

    /**
     * Saves a date into storage.
     *
     * @param key   Key name to be used
     * @param value Date value to store
     */
    protected void saveDateValue(String key, Date value) {
        SharedPreferences.Editor editor = getEditor();
        if (editor == null) {
            return;
        }
        // Null is stored as the -1 sentinel that loadDateValue maps back to defaultValue.
        editor.putLong(key, value == null ? -1 : value.getTime());
        editor.apply();
    }

    /**
     * Saves an integer into storage.
     *
     * @param key   Key name to be used
     * @param value Integer value to store
     */
    protected void saveIntValue(String key, int value) {
        SharedPreferences.Editor editor = getEditor();
        if (editor == null) {
            return;
        }
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Saves a string value into storage.
     *
     * @param key   Key name to be used
     * @param value String value to store
     */
    protected void saveStringValue(String key, String value) {
        SharedPreferences.Editor editor = getEditor();
        if (editor == null) {
            return;
        }
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Saves an URI into storage.
     *
     * @param key   Key name to be used
     * @param value URI value to store
     */
    protected void saveUriValue(String key, Uri value) {
        SharedPreferences.Editor editor = getEditor();
        if (editor == null) {
            return;
        }
        // value must not be null. It is written with toString and read back with Uri.parse.
        editor.putString(key, value.toString());
        editor.apply();
    }
}
