/*
 * getApplicationList returns the saved fetch from the private "remote-config" preferences file or,
 * if none is saved, the bundled resource decoded as UTF-8. update fetches /config/applications on
 * a new thread, saves a body that differs from the current list, and then posts
 * ExtraApplicationsUpdatedEvent on the main looper. Subscribers read the list again through
 * getApplicationList, so the value is committed before the event is posted.
 */
package posti.mobile.postimobile.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.jalviza.pomo.client.util.HttpClient;
import com.jalviza.pomo.client.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

import posti.mobile.postimobile.BuildConfig;
import posti.mobile.postimobile.R;

/**
 * The app-list text from the config server. The last fetched text is kept in shared preferences;
 * until a fetch has succeeded, the default bundled in res/raw is used.
 */
public class RemoteConfig {

    private static final String PREFS_FILENAME = "remote-config";
    private static final String KEY_APPLICATION_LIST = "application-list";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
    }

    public static String getApplicationList(Context context) {
        // The null default means "never fetched". A saved empty string is returned as is, not
        // replaced by the default.
        String fetched = getPrefs(context).getString(KEY_APPLICATION_LIST, null);
        return fetched != null ? fetched : readDefaultApplicationList(context);
    }

    private static String readDefaultApplicationList(Context context) {
        try (InputStream in = context.getResources().openRawResource(R.raw.default_applications)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies the resource in 4096-byte chunks until read returns -1, so a resource of any
            // size is read whole.
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Decoding happens once, after all the bytes are gathered, so a multi-byte character
            // split across two chunks still decodes correctly.
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            Logger.e("Failed to read the default application list", e);
            // On a read error callers get an empty string, never null.
            return "";
        }
    }

    /**
     * Fetches the list in the background. A changed list is saved and announced with
     * ExtraApplicationsUpdatedEvent on the main thread; a failed fetch keeps the current list.
     */
    public static void update(Context context) {
        // Only the application context is kept, so the worker thread does not hold on to the
        // caller, such as an activity.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the response and its body on every path, including the
                // early returns.
                try (Response response = new HttpClient().get(BuildConfig.BACKEND_URL + "/config/applications")) {
                    if (!response.isSuccessful()) {
                        Logger.w("Application list fetch failed with HTTP " + response.code());
                        return;
                    }
                    String applicationList = response.body().string();
                    // The comparison is against the current list, which may be the bundled
                    // default, so a fetched list equal to the default is neither saved nor
                    // announced.
                    if (applicationList.equals(getApplicationList(appContext))) {
                        return;
                    }
                    // commit() writes synchronously on this worker thread, so the new list is
                    // stored before the event is posted.
                    getPrefs(appContext).edit().putString(KEY_APPLICATION_LIST, applicationList).commit();
                    // Posted on the main thread, so a launcher that is still starting has
                    // registered (onResume) by the time the event goes out.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new ExtraApplicationsUpdatedEvent());
                        }
                    });
                } catch (IOException e) {
                    // A network or body-read failure leaves the saved list untouched.
                    Logger.w("Application list fetch failed: " + e.getMessage());
                }
            }
        }).start();
    }
}
