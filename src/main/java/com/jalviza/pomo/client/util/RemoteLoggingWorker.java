/*
 * Sends one queued remote log entry. It reads the fields Logger put into the work's input data and
 * serializes the log fields into a JSON body. It then posts that body, with the API key header, to
 * the backend's /eventlog path through a client pinned to the backend host. A non-2xx response or
 * an I/O error asks WorkManager to retry, up to a fixed attempt limit.
 */
package com.jalviza.pomo.client.util;

import android.content.Context;
import android.support.annotation.NonNull;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteLoggingWorker extends Worker {

    public RemoteLoggingWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * Handles request failures by asking WorkManager to retry the work later, until the
     * maximum number of attempts has been reached.
     */
    private Result handleFailure(String message) {
        // WorkManager handles the actual backoff, here we only limit the number of attempts
        int runCount = getRunAttemptCount();
        // getRunAttemptCount is 0 on the first run. Runs with counts 0 through 40 return retry,
        // and the run with count 41 returns failure, so a log is tried at most 42 times.
        if (runCount <= 40) {
            Logger.e(message + ". Retrying later, attempts: " + runCount + " (" + getId() + ")");
            return Result.retry();
        }
        else {
            Logger.e(message + ". Max attempts reached, aborting (" + getId() + ")");
            return Result.failure();
        }
    }

    /**
     * The keys read here must match those Logger writes. Host, API key and pins are used for
     * transport and are left out of the body.
     */
    private String serializeToJson(Data data) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("eventCode", data.getString("eventCodeKey"));
            jsonData.put("userId", data.getString("userIdKey"));
            jsonData.put("employeeId", data.getString("employeeIdKey"));
            jsonData.put("applicationId", data.getString("applicationIdKey"));
            jsonData.put("eventMessage", data.getString("messageKey"));
            jsonData.put("clientInformation", data.getString("clientInformationKey"));
            jsonData.put("clientTimestamp", data.getString("clientTimestampKey"));
        } catch (JSONException ex) {
            // A JSONException becomes an unchecked exception that escapes doWork instead of going
            // through handleFailure.
            throw new IllegalArgumentException("Cannot serialize remote log data to JSON.", ex);
        }
        return jsonData.toString();
    }

    @NonNull
    @Override
    public Result doWork() {
        // Success is the result unless a failed response or an I/O error replaces it.
        Result result = Result.success();
        final Data inputData = getInputData();
        final String awsApiKey = inputData.getString("awsApiKey");
        final String[] pinnedApiCertificates =
                inputData.getStringArray("pinnedApiCertificates");
        final String host = inputData.getString("backendHost");
        final String endpoint = host + "/eventlog";
        CertificatePinningHttpClient httpClient =
                new CertificatePinningHttpClient(host, pinnedApiCertificates);
        httpClient.setAwsApiKey(awsApiKey);
        String dataStr;
        MediaType mediaType = MediaType.parse("application/json");
        dataStr = serializeToJson(inputData);
        try {
            Response response = httpClient.post(endpoint, dataStr, mediaType);
            // isSuccessful covers only 2xx codes. A 3xx, 4xx or 5xx response counts as a failure
            // and is retried.
            if (!response.isSuccessful()) {
                String message = "Remote logging endpoint returned non-successful response (" +
                        response.code() + ")";
                result = handleFailure(message);
            }
        } catch (IOException e) {
            String errorMsg = "Remote logging request failed: " + e.toString();
            result = handleFailure(errorMsg);
        }
        return result;
    }

}
