package com.jalviza.pomo.client.util;

import android.util.Log;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings("WeakerAccess")
public class Logger {

    /**
     * Frame 0 belongs to this method, so the first frame outside Logger is the caller. A nested
     * class gives "Outer$Inner.method", because only the text after the last '.' is kept.
     */
    private static String callerTag() {
        final Throwable throwable = new Throwable();
        for (StackTraceElement element : throwable.getStackTrace()) {
            String className = element.getClassName();
            if (!className.equals(Logger.class.getName())) {
                String callerClassName = className.substring(className.lastIndexOf('.') + 1);
                String callerMethodName = element.getMethodName();
                return callerClassName + "." + callerMethodName;
            }
        }
        return "Unknown";
    }

    private static String nullToEmpty(String msg) {
        // Only null is replaced; an empty string is logged as empty.
        return msg == null ? "(Empty)" : msg;
    }

    private static void sendRemoteLog(String message, String logEventCode) {
        LoggingConfig loggingConfig = LoggingConfig.getInstance();
        // Fails fast if initRemoteLogging was not called or was given nulls for required fields.
        // The worker needs these values to build its request.
        if (!loggingConfig.isConfigured()) {
            throw new IllegalArgumentException("Remote logging worker needs to be initialized"
                    + " with all required fields.");
        }
        Data.Builder dataBuilder = new Data.Builder();
        // A new formatter is made per call because SimpleDateFormat instances are not thread-safe.
        // The time is local, with a numeric offset such as "+0200".
        dataBuilder.putString("clientTimestampKey", new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date()));
        dataBuilder.putString("clientInformationKey", loggingConfig.getClientInformation());
        dataBuilder.putString("messageKey", message);
        dataBuilder.putString("applicationIdKey", loggingConfig.getApplicationId());
        dataBuilder.putString("userIdKey", loggingConfig.getUserId());
        dataBuilder.putString("employeeIdKey", loggingConfig.getEmployeeId());
        dataBuilder.putString("eventCodeKey", logEventCode);
        dataBuilder.putString("backendHost", loggingConfig.getBackendHost());
        // The worker receives host, pins and key through its input data rather than reading
        // LoggingConfig, so it depends only on what was captured here.
        dataBuilder.putStringArray("pinnedApiCertificates",
                loggingConfig.getPinnedApiCertificates());
        dataBuilder.putString("awsApiKey", loggingConfig.getAwsApiKey());
        // The work waits until the device has a network connection and the battery is not low, so
        // delivery can be delayed.
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresBatteryNotLow(true)
                .build();
        OneTimeWorkRequest remoteLoggingWork =
                new OneTimeWorkRequest.Builder(RemoteLoggingWorker.class)
                        .setConstraints(constraints)
                        .setInputData(dataBuilder.build())
                        .build();
        WorkManager.getInstance().enqueue(remoteLoggingWork);
    }

    public static void d(String msg) {
        Log.d(callerTag(), nullToEmpty(msg));
    }

    public static void e(String msg) {
        Log.e(callerTag(), nullToEmpty(msg));
    }

    public static void e(String msg, Throwable t) {
        Log.e(callerTag(), nullToEmpty(msg), t);
    }

    public static void i(String msg) {
        Log.i(callerTag(), nullToEmpty(msg));
    }

    public static void in() {
        d(">>>");
    }

    public static void in(String msg) {
        d(">>> : " + msg);
    }

    /**
     * This method MUST be called before calling any of the remote logging methods. All logs sent
     * to the remote logging endpoint will be enriched with the information passed to this method.
     * @param backendHost         host name of the API endpoint
     * @param awsApiKey           API key sent with the remote log requests
     * @param pinnedApiCertificates the fingerprints of the certificates which this client accepts
     * @param applicationId       ID of the app using remote logging
     * @param userId              ID of the current user
     * @param employeeId          employee ID of the current user, can be empty if such doesn't
     *                            exist
     * @param versionCode         version code of the app using remote logging
     * @param versionName         version name of the app using remote logging
     */
    public static void initRemoteLogging(String backendHost, String awsApiKey,
                                         String[] pinnedApiCertificates, String applicationId,
                                         String userId, String employeeId, int versionCode,
                                         String versionName) {
        LoggingConfig.configure(backendHost, awsApiKey, pinnedApiCertificates, applicationId,
                userId, employeeId, versionCode, versionName);
    }

    public static void out() {
        d("<<<");
    }

    public static void out(String msg) {
        d("<<< : " + msg);
    }

    /**
     * Method for sending a remote log without additional message.
     * @param logEventCode A code describing what kind of event this log is related to, for
     *                     example "dialogshown" or "qrscanningstarted". Try to use the same code
     *                     everywhere for a same kind of event, to allow grouping logs by this
     *                     field later on.
     */
    public static void remote(String logEventCode) {
        // An empty message makes the local log line show only the event code.
        remote("", logEventCode);
    }

    /**
     * Method for sending a remote log with an additional message.
     * @param message Free form text describing what happened, e.g. exception message. This
     *                information may be sensitive, so it should not contain e.g. QR code content
     *                or user input such as login credentials or similar.
     * @param logEventCode A code describing what kind of event this log is related to, for
     *                     example "dialogshown" or "qrscanningstarted". Try to use the same code
     *                     everywhere for a same kind of event, to allow grouping logs by this
     *                     field later on.
     */
    public static void remote(String message, String logEventCode) {
        // The remote send comes first, so an unconfigured logger throws before anything is logged
        // locally.
        sendRemoteLog(message, logEventCode);
        // The local line is "code: message", or just "code" when the message is null or empty.
        i(logEventCode + (message == null || message.isEmpty() ? "" : ": " + message));
    }

    public static void w(String msg) {
        Log.w(callerTag(), nullToEmpty(msg));
    }

    public static void w(String msg, Throwable t) {
        Log.w(callerTag(), nullToEmpty(msg), t);
    }

}
