package posti.mobile.postimobile.components.webview;

import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

public class CookieRemoverThread extends Thread {
    private final ValueCallback<Boolean> callback;

    public CookieRemoverThread(ValueCallback<Boolean> callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // The looper must exist before removeAllCookies, and loop() then keeps this thread alive
        // until the callback has been delivered.
        Looper.prepare();

        CookieManager cookieManager = CookieManager.getInstance();

        // calling CookieManager.removeAllCookies() must be run on thread with an active looper, that's why we start a thread
        cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean result) {
                callback.onReceiveValue(result);
                Looper.myLooper().quit();
            }
        });

        Looper.loop();
    }
}
