package posti.mobile.postimobile.components.webview;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.jalviza.pomo.client.util.Logger;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import posti.mobile.postimobile.R;

import utils.Dialogs;

/**
 * Opens target="_blank" links through the activity, logs page console output, and answers file
 * inputs with a camera-or-file chooser.
 */
public class BaseWebChromeClient extends WebChromeClient {
    private static final String logTag = "BaseWebChromeClient";

    // unsupported file types, others will be opened in app
    private static final Set<String> unsupportedFileExtensions = new HashSet<>(
            Arrays.asList(".pdf", ".mp4", ".3gp", ".wmv", ".mov", ".avi", ".doc", ".docx", ".xls", ".xlsx"));

    private final BaseWebViewActivity activity;

    /**
     * At most one page file request is pending at a time; the WebView waits on this callback until
     * it receives a value, null included.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private File cameraImageFile;

    public BaseWebChromeClient(BaseWebViewActivity activity) {
        this.activity = activity;
    }

    /**
     * If getExternalFilesDir returns null, createTempFile falls back to the system temp directory.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        // createTempFile adds a unique suffix, giving JPEG_<timestamp>_<suffix>.jpg, so two
        // captures within the same second do not collide.
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    public Uri getCameraImageUri() {
        return Uri.fromFile(cameraImageFile);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.d(logTag, "js console: " + consoleMessage.message()
                + " -- line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
        // Returning true marks the message as handled, so the WebView does not log it again
        // itself.
        return true;
    }

    // Handle links that have target="_blank" set
    @Override
    public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // requestFocusNodeHref fills this message's data with the "url" of the tapped link, so it
        // must run before the read below.
        Message href = view.getHandler().obtainMessage();
        view.requestFocusNodeHref(href);
        String url = href.getData().getString("url");
        Log.d(logTag, "Opening url: " + url);
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lowerCaseUrl = url.toLowerCase();
        int lastDot = lowerCaseUrl.lastIndexOf(".");
        // Only the tail after the last dot is compared, e.g. ".../Report.PDF" becomes ".pdf" and
        // shows the dialog instead of opening.
        if (lastDot > 0 && unsupportedFileExtensions.contains(lowerCaseUrl.substring(lastDot))) {
            Dialogs.showOkDialog(activity, activity.getText(R.string.webview_file_type_not_supported).toString());
            return false;
        }
        activity.openUrl(url);
        return true;
    }

    /**
     * Only valid while a request is pending; the callback is cleared afterwards so it is answered
     * exactly once.
     */
    public void onReceivedFileAttachmentValue(Uri[] results, boolean hasCameraIntent) {
        filePathCallback.onReceiveValue(results);
        filePathCallback = null;

        // If the camera was not used or there are no results, delete the unused camera image file.
        if ((!hasCameraIntent || results == null) && cameraImageFile != null) {
            cameraImageFile.delete();
        }
    }

    /**
     * Shows a chooser offering both a camera capture and a file picker.
     */
    @Override
    public boolean onShowFileChooser(
            WebView webView, ValueCallback<Uri[]> filePathCallback,
            WebChromeClient.FileChooserParams fileChooserParams) {
        // Double check that we don't have any existing callbacks
        if (this.filePathCallback != null) {
            // Answering the earlier request with null cancels it before the new one takes its
            // place.
            this.filePathCallback.onReceiveValue(null);
        }
        this.filePathCallback = filePathCallback;

        // Set up the intent to capture an image with the camera
        Intent intentCameraImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Reset so that a failed creation leaves no path from an earlier request.
        cameraImageFile = null;
        // Create the File where the photo should go
        try {
            cameraImageFile = createImageFile();
        } catch (IOException e) {
            // If file creation fails, then don't add the file path
            Logger.remote("Unable to create image file: " + e.getMessage(),
                    "LAUNCHER_WEBVIEW_FILE_CREATION_FAILED");
        }
        // Continue only if the File was successfully created
        if (cameraImageFile != null) {
            // Store the path in the intent
            intentCameraImage.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraImageFile));
        }

        Intent pickFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickFileIntent.setType("*/*");

        Intent chooserIntent = Intent.createChooser(pickFileIntent, "Select");
        // Without EXTRA_OUTPUT the camera still appears, but it returns only its own result data
        // and no file.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intentCameraImage});

        // Check if the user's device is capable of picking the file
        if (chooserIntent.resolveActivity(
                activity.getApplicationContext().getPackageManager()) != null)
            activity.startActivityForResult(
                    chooserIntent,
                    BaseWebViewActivity.REQUEST_CODE_FILE_CHOOSER);

        // Returning true tells the WebView the callback will be answered later.
        return true;
    }
}
