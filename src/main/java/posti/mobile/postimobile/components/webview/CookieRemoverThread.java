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
        // to deliver the callback.
        Looper.prepare();

        CookieManager cookieManager = CookieManager.getInstance();

        // calling CookieManager.removeAllCookies() must be run on thread with an active looper, that's why we start a thread
        cookieManager.removeAllCookies(callback);

        Looper.loop();
    }
}
