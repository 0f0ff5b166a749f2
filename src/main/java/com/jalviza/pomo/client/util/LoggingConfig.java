/*
 * Holds the process-wide remote logging settings in one static instance. configure writes every
 * field at once under the instance lock, and Logger reads them through the getters each time it
 * queues a remote log. isConfigured gates remote logging on the API key, host, pin array and
 * application id. The user and employee ids are not checked and may stay null.
 */
package com.jalviza.pomo.client.util;

import android.os.Build;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

class LoggingConfig {

    /**
     * There is a single eagerly created instance, and it also serves as the lock object for
     * configure and getInstance.
     */
    private static final LoggingConfig instance = new LoggingConfig();

    private String backendHost;
    private String awsApiKey;
    private String[] pinnedApiCertificates;
    private String applicationId;
    private String userId;
    private String employeeId;
    private String clientInformation;

    private LoggingConfig() {
    }

    static LoggingConfig getInstance() {
        synchronized (instance) {
            return instance;
        }
    }

    /**
     * Gathers manufacturer, model, app version code and name, API level, device and build display
     * string into one JSON object string. This string is sent as clientInformation with every
     * remote log.
     */
    private static String buildClientInformation(int versionCode, String versionName) {
        Map<String, String> clientInfo = new LinkedHashMap<>();
        clientInfo.put("Manufacturer", Build.MANUFACTURER);
        clientInfo.put("Model", Build.MODEL);
        clientInfo.put("VersionCode", String.valueOf(versionCode));
        clientInfo.put("VersionName", versionName);
        clientInfo.put("ApiLevel", String.valueOf(Build.VERSION.SDK_INT));
        clientInfo.put("Device", Build.DEVICE);
        clientInfo.put("BuildIDDisplay", Build.DISPLAY);
        return new JSONObject(clientInfo).toString();
    }

    /**
     * Each call replaces all earlier values, including the ids, and rebuilds clientInformation
     * from the given version code and name.
     */
    static void configure(String backendHost,
                                 String awsApiKey,
                                 String[] pinnedApiCertificates,
                                 String applicationId,
                                 String userId,
                                 String employeeId,
                                 int versionCode,
                                 String versionName) {
        synchronized (instance) {
            instance.backendHost = backendHost;
            instance.awsApiKey = awsApiKey;
            // The caller's array reference is stored as given.
            instance.pinnedApiCertificates = pinnedApiCertificates;
            instance.applicationId = applicationId;
            instance.userId = userId;
            instance.employeeId = employeeId;
            instance.clientInformation = buildClientInformation(versionCode, versionName);
        }
    }

    String getBackendHost() {
        return backendHost;
    }

    String[] getPinnedApiCertificates() {
        return pinnedApiCertificates;
    }

    String getAwsApiKey() {
        return awsApiKey;
    }

    String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    String getEmployeeId() {
        return employeeId;
    }

    String getClientInformation() {
        return clientInformation;
    }

    /**
     * This must be true before Logger queues a remote log; otherwise sendRemoteLog throws
     * IllegalArgumentException.
     */
    boolean isConfigured() {
        return awsApiKey != null && backendHost != null && pinnedApiCertificates != null &&
                applicationId != null;
    }

}
