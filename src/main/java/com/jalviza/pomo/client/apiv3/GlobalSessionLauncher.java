/*
 * Reads the current session from the launcher's content provider and checks that the package
 * providing it is signed with the same certificate as this app. readGlobalSession returns a
 * LauncherSession holding the provider's session id and raw tokens. toSession then parses those
 * tokens into a Session, using verification keys from string resources. Every failure surfaces as
 * SessionException.
 */
package com.jalviza.pomo.client.apiv3;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import com.jalviza.pomo.client.api.R;

class GlobalSessionLauncher {

    static LauncherSession readGlobalSession(Context context) throws SessionException {
        try {
            Uri query = Uri.parse("content://com.jalviza.pomo.api.v3.SessionProvider");
            // Not relevant for us
            String[] projection = null, selectionArgs = null;
            String selection = null, sortOrder = null;

            // All query arguments are null, so the provider decides which rows come back.
            // Try-with-resources closes the cursor on every path, including the exception thrown
            // below.
            try (Cursor c = context.getContentResolver().query(query, projection, selection, selectionArgs, sortOrder)) {
                if (c != null && c.getCount() != 0) {
                    // Only the first row is read and further rows are ignored. A missing column
                    // makes getColumnIndexOrThrow throw IllegalArgumentException, which the
                    // generic catch wraps.
                    c.moveToFirst();
                    String sessionId = c.getString(c.getColumnIndexOrThrow(Constants.COLUMN_SESSION_ID));
                    String accessToken = c.getString(c.getColumnIndexOrThrow(Constants.COLUMN_ACCESS_TOKEN));
                    String idToken = c.getString(c.getColumnIndexOrThrow(Constants.COLUMN_ID_TOKEN));
                    return new LauncherSession(sessionId, accessToken, idToken, context);
                } else {
                    throw new SessionException("Unable to get global session from launcher (" + (c == null ? "null" : "empty") + " cursor)");
                }
            }
        } catch (SessionException sx) {
            // Rethrown unchanged so the empty-cursor message above is not wrapped by the generic
            // handler below.
            throw sx;
        } catch (SecurityException sec) {
            // SecurityException is a RuntimeException, so it must be caught before the generic
            // Exception clause to get this specific message. The original cause is not attached.
            throw new SessionException("No permission to query the launcher. Ensure that the client application uses the release variant of the API.");
        }
        catch (Exception ex) {
            throw new SessionException("Unable to read global session data from launcher response", ex);
        }
    }

    static void verifyLauncherSignature(final Context context) throws SessionException {
        PackageManager packageManager = context.getPackageManager();
        // Looks up the same authority that readGlobalSession queries, to find the owning package.
        // Null means no installed app provides it.
        ProviderInfo launcherInfo = packageManager.resolveContentProvider("com.jalviza.pomo.api.v3.SessionProvider", PackageManager.GET_META_DATA);
        if (launcherInfo == null) {
            throw new SessionException("The launcher app providing the session is not installed");
        }
        String launcherAppPackage = launcherInfo.packageName;

        int comp = packageManager.checkSignatures(context.getPackageName(), launcherAppPackage);

        // Any result other than SIGNATURE_MATCH fails, including an unknown package, and the
        // numeric code goes into the message.
        if (comp != PackageManager.SIGNATURE_MATCH) {
            throw new SessionException("The signature of the launcher app does not match the signature of the client application (code: " + comp + ")");
        }
    }

    static class LauncherSession {

        private final String sessionId;
        private final String accessToken;
        private final String idToken;
        private final Context context;

        private LauncherSession(String sessionId, String accessToken, String idToken, Context context) {
            this.sessionId = sessionId;
            this.accessToken = accessToken;
            this.idToken = idToken;
            this.context = context;
        }

        String getSessionId() {
            return sessionId;
        }

        Session toSession() throws SessionException {
            // A missing or empty access token yields null even when an id token exists, and
            // SessionManager caches that null as no session.
            if (this.accessToken == null || this.accessToken.isEmpty()) {
                return null;
            } else {
                return SessionFactory.createSession(
                        accessToken, idToken,
                        context.getString(R.string.access_token_verification_key),
                        context.getString(R.string.id_token_verification_key)
                );
            }
        }
    }
}
