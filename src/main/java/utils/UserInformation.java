/*
 * Writes one timestamped line of action and content to a text file in the shared Documents
 * directory, creating that directory first when it is missing. getCurrentDateTime supplies the
 * stamp, or an empty string if formatting fails.
 */
package utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UserInformation {

    private static final String tag = "UserInformation";

    public static String getCurrentDateTime(){
        String dateTime = "";

        try {
            // Gives year-month-day and 24-hour time to the second, in the default time zone.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateTime = df.format(new Date());
        }catch(Exception e){
            // keep the empty string
        }

        return dateTime;
    }

    public static void updateUserData(String content, String action){
        File documentsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        if(!documentsDir.exists()){
            Log.d(tag, "Creating folder for path: " + documentsDir.getAbsolutePath());
            // The result of mkdir is not checked; if creation fails, opening the writer below
            // throws and the error is logged instead.
            documentsDir.mkdir();
        }

        Log.d(tag, "Writing....");

        // FileWriter is opened without append, so each call truncates the file and replaces the
        // previous entry.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(new File(documentsDir, "postimobile.txt"))))
        {
            // No line separator is written; the stamp, action and content are joined by single
            // spaces.
            writer.write(getCurrentDateTime() + " " + action + " " + content);
            Log.d(tag, "...wrote");
        }
        catch(IOException ex){
            Log.e(tag, "Unable to write userinfo file: postimobile.txt", ex);
        }
    }
}
