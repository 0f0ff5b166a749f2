/*
 * Derives a session id by SHA-1 hashing the two tokens joined with "|". Also sends a login request
 * broadcast explicitly to each receiver that resolves for the request action and a given category,
 * and only receivers holding the API permission get it. Both methods are static and keep no state.
 */
package com.jalviza.pomo.client.apiv2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Helper for building session ids and sending requests to the launcher
 */
class LegacySessionHelper {
    private static final String logTag = LegacySessionHelper.class.getSimpleName();

    /**
     * Null tokens count as empty, so two null or empty tokens give just "|". Its length of 1 fails
     * the check below and the method returns "". Any non-empty token gives a 40-character
     * lowercase hex id.
     */
    public static String createSessionId(String accessToken, String idToken) {
        String input = (accessToken == null ? "" : accessToken) + "|" + (idToken == null ? "" : idToken);
        if (input.length() > 1) {
            try {
                return sha1Hex(input, "SHA-1");
            } catch (NoSuchAlgorithmException nsae) {
                Log.e(logTag, "Unable to build session id, unsupported algorithm: SHA-1");
                return "";
            }
        } else {
            return "";
        }
    }

    public static void sendLoginRequest(Context context, String category) {
        Intent requestIntent = new Intent();
        requestIntent.setAction(Constants.INTENT_ACTION_REQUEST);
        requestIntent.addCategory(category);

        // Receivers are resolved first so each one gets its own explicit intent. With zero matches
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
            // The permission argument limits delivery to receivers that hold the API permission.
            context.sendBroadcast(requestIntentWithTarget, Constants.API_PERMISSION_NAME);
        }
    }

    private static String sha1Hex(String value, String algorithm)
            throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance(algorithm);
        md.update(value.getBytes());
        byte[] digest = md.digest();
        StringBuilder hexString = new StringBuilder();
        for (byte b : digest) {
            // Masking turns a signed byte such as -1 into 255 ("ff"). A value below 16, such as
            // 10, gives "a", which the loop pads to "0a".
            String hex = Integer.toHexString(0xFF & b);
            while (hex.length() < 2) {
                hex = "0" + hex;
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }
}
