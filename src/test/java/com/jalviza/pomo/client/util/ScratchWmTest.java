package com.jalviza.pomo.client.util;

import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;
import androidx.work.WorkManager;
import androidx.work.WorkInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ScratchWmTest {
    @Test
    public void t() throws Exception {
        ShadowLog.stream = System.out;
        System.out.println("procname=" + android.app.Application.getProcessName() + " appinfo=" + org.robolectric.RuntimeEnvironment.getApplication().getApplicationInfo().processName);
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        app.sendStickyBroadcast(new android.content.Intent(android.content.Intent.ACTION_BATTERY_CHANGED).putExtra(android.os.BatteryManager.EXTRA_LEVEL, 100).putExtra(android.os.BatteryManager.EXTRA_SCALE, 100).putExtra(android.os.BatteryManager.EXTRA_STATUS, android.os.BatteryManager.BATTERY_STATUS_FULL));
        Logger.remote("Something failed", "TEST_EVENT");
        for (int i = 0; i < 30; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100); }
        for (WorkInfo w : WorkManager.getInstance().getWorkInfosByTag(RemoteLoggingWorker.class.getName()).get()) System.out.println("WI " + w);
    }
}
