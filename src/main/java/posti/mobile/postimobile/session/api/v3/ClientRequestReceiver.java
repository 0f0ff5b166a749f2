/*
 * Applies the same one-category gate as the v2 receiver but forwards to the v3
 * ClientRequestHandlerService, passing that category alone; other broadcasts are logged and
 * dropped. A non-login category passes this gate but is then ignored by the service.
 */
package posti.mobile.postimobile.session.api.v3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Set;

/**
 * This BroadcastReceiver receives v3 intent actions and passes them to ClientRequestHandlerService
 */
public class ClientRequestReceiver extends BroadcastReceiver
{
    private static final String logTag = ClientRequestReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context aContext, Intent aIntent)
    {
        final Set<String> categories = aIntent.getCategories();
        if (categories == null || categories.size() != 1)
        {
            Log.w(logTag, "Unknown APIv3 broadcast: " + categories);
            return;
        }

        final String category = categories.iterator().next();
        Log.d(logTag, "Received APIv3 broadcast: " + category);

        // create and start intent
        final Intent intent = new Intent(aContext, ClientRequestHandlerService.class);
        intent.addCategory(category);
        aContext.startService(intent);

    }
}
