/*
 * Decides whether an app may be shown for a session, given the role policy text from the config.
 */
package posti.mobile.postimobile.viewmodels;

import android.text.TextUtils;

import com.jalviza.pomo.client.apiv3.Session;

import posti.mobile.postimobile.viewmodels.apps.PomoApplication;

class ApplicationRoleChecker {

    public enum Result {
        OK,
        DENY
    }

    public enum Policy {
        IGNORE,
        ENFORCE
    }

    private static final Policy DEFAULT_POLICY = Policy.ENFORCE;

    /**
     * "ignore" and "enforce" match in any case; null or any other text falls back to ENFORCE.
     */
    static Result checkRole(PomoApplication application, Session session, String rolePolicyStr) {
        Policy applicationRolePolicy = DEFAULT_POLICY;
        if ("ignore".equalsIgnoreCase(rolePolicyStr)) {
            applicationRolePolicy = Policy.IGNORE;
        } else if ("enforce".equalsIgnoreCase(rolePolicyStr)) {
            applicationRolePolicy = Policy.ENFORCE;
        }
        return evaluate(application, session, applicationRolePolicy);
    }

    /**
     * An app with no role, or the IGNORE policy, is always OK. Otherwise the session must exist
     * and hold the app's role, e.g. role X with a session lacking X gives DENY.
     */
    private static Result evaluate(PomoApplication application,
            Session session,
            Policy rolePolicy) {
        if (TextUtils.isEmpty(application.role) || rolePolicy == Policy.IGNORE) {
            return Result.OK;
        }
        return session == null || !session.hasRole(application.role) ? Result.DENY : Result.OK;
    }
}
