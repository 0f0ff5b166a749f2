/*
 * Wraps one app-list entry's property map and copies it onto an intent as string extras.
 */
package posti.mobile.postimobile.viewmodels;

import android.content.Intent;

import java.util.Map;

/**
 * The properties of one app-list entry, handed to the started activity or app as string extras
 * named as in the config (e.g. "url", "description").
 */
public class OptionalIntentExtras {

    private final Map<String, String> extras;

    public OptionalIntentExtras(Map<String, String> entry) {
        // The map is stored as given, not copied, so later changes to it appear in setToIntent.
        this.extras = entry;
    }

    /**
     * Puts every property on the intent; an extra set earlier under the same name is replaced.
     */
    public void setToIntent(Intent intent) {
        for (Map.Entry<String, String> extra : extras.entrySet()) {
            // A null value is put as a null String extra under its key.
            intent.putExtra(extra.getKey(), extra.getValue());
        }
    }
}
