/*
 * Relays request broadcasts to LoginService by copying only the request string extra into an
 * explicit service intent; the action, categories and other extras of the received intent are
 * dropped, and all processing happens in the service.
 */
package posti.mobile.postimobile.session.api.v1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalviza.pomo.client.api.Constants;

/**
 * Implements a BroadcastReceiver that receives POMO API requests and starts
 * LoginService which here processes these requests.
 */

public class ClientMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ClientMessageReceiver", "onReceive");

        Intent serviceIntent = new Intent(context, LoginService.class);
        serviceIntent.putExtra(Constants.PARAMETER_IN, intent.getStringExtra(Constants.PARAMETER_IN));
        context.startService(serviceIntent);
    }
}
