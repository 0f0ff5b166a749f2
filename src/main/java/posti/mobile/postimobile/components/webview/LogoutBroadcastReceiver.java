/*
 * Responds to a logout broadcast by clearing all web view cookies on a new CookieRemoverThread,
 * which runs the removal on its own looper; onReceive returns at once, and the callback only logs
 * whether cookies were removed.
 */
package posti.mobile.postimobile.components.webview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.ValueCallback;

public class LogoutBroadcastReceiver extends BroadcastReceiver {
    private static final String tag = "LogoutBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(tag, "Logout broadcast received");
        CookieRemoverThread removerThread = new CookieRemoverThread(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean result) {
                Log.d(tag, "Webview cookie cleanup done, cookies removed: " + result);
            }
        });
        removerThread.start();
    }
}
