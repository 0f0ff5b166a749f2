/*
 * Builds and sends the login, logout and session broadcasts that other apps listen for, in two
 * formats: one keyed by an action plus a category, the other by an action alone. Every public
 * method builds a bare Intent and hands it to sendBroadcastToReceivers. That method looks up the
 * matching receivers and sends each one its own explicitly targeted copy, limited to apps holding
 * the API permission. The session variant first converts the stored session into the older session
 * type and sends nothing if that conversion throws.
 */
package posti.mobile.postimobile.session.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.jalviza.pomo.client.apiv2.Constants;
import com.jalviza.pomo.client.apiv2.SessionException;
import com.jalviza.pomo.client.apiv2.SessionFactory;
import com.jalviza.pomo.client.apiv3.Session;
import com.jalviza.pomo.client.util.Logger;

import java.util.List;

/**
 * This class contains utility methods for sending APIv2 and APIv3 broadcasts
 */
public class APIUtil
{
    /**
     * Tag for the debug line written for every receiver found.
     */
    private static final String logTag = APIUtil.class.getSimpleName();

    /**
     * Send an Intent to all receivers (broadcast). Explicitly set Intent targets.
     * @param aContext the context
     * @param aIntent intent to send
     */
    private static void sendBroadcastToReceivers(Context aContext, Intent aIntent)
    {
        final PackageManager pm = aContext.getPackageManager();
        // Resolves every receiver whose intent filter matches the action and categories, with flag
        // 0 adding no extra filtering; an empty list means nothing is sent and no error is
        // reported.
        final List<ResolveInfo> resolveInfoList = pm.queryBroadcastReceivers(aIntent, 0);

        for (final ResolveInfo ri : resolveInfoList)
        {
            Log.d(logTag, "Found receiver. packageName: " + ri.activityInfo.applicationInfo.packageName + ", name: " + ri.activityInfo.name);
            // Each receiver gets its own copy, so setting the component for one target leaves the
            // template intent unchanged for the next.
            final Intent intent = new Intent(aIntent);
            // An explicit component lets the broadcast reach manifest-declared receivers in other
            // packages, which Android 8 and later skip for most implicit broadcasts.
            intent.setComponent(new ComponentName(ri.activityInfo.applicationInfo.packageName, ri.activityInfo.name));
            // The second argument is a receiver permission: only receivers in apps that hold it
            // get the broadcast.
            aContext.sendBroadcast(intent, "com.jalviza.pomo.permission.API");
        }
    }

    /**
     * Send an APIv2 compatible logout broadcast
     * @param aContext used context
     */
    public static void sendAPIv2LogoutBroadcast(Context aContext)
    {
        final Intent intent = new Intent();
        intent.setAction(Constants.INTENT_ACTION_RESPONSE);
        intent.addCategory(Constants.INTENT_CATEGORY_LOGOUT);
        sendBroadcastToReceivers(aContext, intent);
    }

    /**
     * Send an APIv2 compatible session broadcast.
     * @param aContext used context
     * @param aApiv3Session the APIv3 session to send
     */
    public static void sendAPIv2SessionBroadcast(Context aContext, com.jalviza.pomo.client.apiv3.Session aApiv3Session)
    {
        com.jalviza.pomo.client.apiv2.Session apiv2Session;
        try
        {
            // If conversion throws SessionException, a remote log entry is written and the method
            // returns, so listeners receive no session broadcast at all.
            apiv2Session = SessionFactory.createSessionFromAPIv3Session(aApiv3Session);
        }
        catch (SessionException e)
        {
            Logger.remote("Unable to convert session to APIv2 session for broadcast: " + e.toString(),
                          "POMO_LAUNCHER_APIV2_CONVERSION_FAILED");
            return;
        }

        final Intent intent = new Intent();
        intent.setAction(Constants.INTENT_ACTION_RESPONSE);
        intent.addCategory(Constants.INTENT_CATEGORY_SESSION);
        // The converted session travels as the payload extra, so its type has to be one that
        // Intent.putExtra accepts.
        intent.putExtra(Constants.INTENT_EXTRA_PAYLOAD, apiv2Session);

        sendBroadcastToReceivers(aContext, intent);
    }

    /**
     * Send an APIv3 compatible login broadcast
     * @param aContext the used context
     */
    public static void sendAPIv3LoginBroadcast(Context aContext)
    {
        // The newer format names the event by action only; no category or payload is attached.
        final Intent intent = new Intent(com.jalviza.pomo.client.apiv3.Constants.BROADCAST_ACTION_LOGIN);
        sendBroadcastToReceivers(aContext, intent);
    }

    /**
     * Send an APIv3 compatible logout broadcast
     * @param aContext the used context
     */
    public static void sendAPIv3LogoutBroadcast(Context aContext)
    {
        final Intent intent = new Intent(com.jalviza.pomo.client.apiv3.Constants.BROADCAST_ACTION_LOGOUT);
        sendBroadcastToReceivers(aContext, intent);
    }
}
