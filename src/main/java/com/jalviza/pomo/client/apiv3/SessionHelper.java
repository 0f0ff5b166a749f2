/*
 * Static helpers for the current API version. One derives a session id from both tokens by SHA-1.
 * The other sends a login request broadcast explicitly to every receiver that handles the request
 * action and a given category, limited to receivers holding the API permission.
 */
package com.jalviza.pomo.client.apiv3;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

class SessionHelper {

    private static final String logTag = SessionHelper.class.getSimpleName();

    private static String sha1Hex(String text) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update(text.getBytes());
        byte[] mdbytes = md.digest();

        StringBuilder stringBuilder = new StringBuilder();
        for (byte mdb : mdbytes) {
            // Masking maps a negative byte such as -1 to 255 ("ff") rather than to a sign-extended
            // int.
            StringBuilder hex = new StringBuilder(Integer.toHexString(0xFF & mdb));
            // pad single digits, e.g. 0x0a -> "0a"
            while (hex.length() < 2) {
                hex.insert(0, "0");
            }
            stringBuilder.append(hex);
        }

        return stringBuilder.toString();
    }

    /**
     * Null tokens count as empty. If both are empty, the joined text is just "|", which fails the
     * length check and gives "". Otherwise the result is 40 lowercase hex digits, so identical
     * token pairs always map to the same id.
     */
    public static String createSessionId(String accessToken, String idToken) {
        String source = (accessToken == null ? "" : accessToken) + "|" + (idToken == null ? "" : idToken);
        if (source.length() > 1) {
            try {
                return sha1Hex(source);
            } catch (NoSuchAlgorithmException e) {
                Log.e(logTag, "Unable to build session id, unsupported algorithm: SHA-1");
                return "";
            }
        } else {
            return "";
        }
    }

    public static void sendLoginRequest(Context context, String category) {
        Intent requestIntent = new Intent();
        requestIntent.setAction("com.jalviza.pomo.api.v3.action.POMO_REQUEST");
        requestIntent.addCategory(category);

        // Resolving receivers first lets each one get its own explicit intent. With zero matches
        // nothing is sent and only the warning is logged.
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryBroadcastReceivers(requestIntent, 0);

        if (resolveInfos.size() != 1) {
            Log.w(logTag, "expected 1, found " + resolveInfos.size() + " broadcast receivers");
        }

        for (ResolveInfo resolveInfo : resolveInfos) {
            Log.d(logTag, "Found receiver. packageName: " + resolveInfo.activityInfo.applicationInfo.packageName + ", name: " + resolveInfo.activityInfo.name);
            Intent requestIntentWithTarget = new Intent(requestIntent);
            requestIntentWithTarget.setComponent(new ComponentName(
                    resolveInfo.activityInfo.applicationInfo.packageName,
                    resolveInfo.activityInfo.name));
            context.sendBroadcast(requestIntentWithTarget, Constants.API_PERMISSION_NAME);
        }
    }
}
