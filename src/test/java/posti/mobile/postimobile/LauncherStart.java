/*
 * Drives one start of the launcher in Robolectric and reports what it shows. A new-token command
 * goes to the messaging service, the launcher is set up, and the main looper is idled for two
 * seconds so background work can land. If start.user is set, it taps the login entry, fills in the
 * LoginActivity the launcher asked for, and feeds that result back; a failed sign-in prints the
 * login screen instead. Finally it lays the window out at 480 by 800, prints every visible text
 * and writes a PNG.
 */
package posti.mobile.postimobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import posti.mobile.postimobile.activities.LoginActivity;
import posti.mobile.postimobile.activities.MainLauncherActivity;
import posti.mobile.postimobile.components.notifications.service.NotificationMessagingService;

/**
 * The start driver (not part of the test suite): boots App as the manifest declares it, hands the
 * device its push token, opens the launcher screen, prints the texts it shows and saves a
 * screenshot to target/launcher.png. With -Dstart.user and -Dstart.password it first signs in
 * through the launcher's login button.
 * Run by start.sh with the stand-in server up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStart {

    @Test
    public void start() throws Exception {
        // As on a phone's first start, the host hands the device its push token before sign-in.
        Robolectric.buildService(NotificationMessagingService.class, new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                .putExtra(FirebaseMessagingService.EXTRA_TOKEN, "start-device")).create().startCommand(0, 1);
        // setup runs create, start and resume and makes the window visible, so the launcher's
        // start-time work begins here.
        MainLauncherActivity activity =
                Robolectric.buildActivity(MainLauncherActivity.class).setup().get();
        // Gives the background config fetch time to answer and the list time to rebuild.
        settle();

        String user = System.getProperty("start.user");
        if (user != null) {
            CheckBox terms = activity.findViewById(R.id.accept_tos_checkbox);
            // When the terms box is absent, the login entry is the list's first row, its header
            // view.
            if (terms != null) {
                // BYOD: ticks the terms box, then its login button.
                terms.setChecked(true);
                activity.findViewById(R.id.pre_login_login_button).performClick();
            } else {
                ListView list = activity.findViewById(R.id.content_container);
                list.getAdapter().getView(0, null, list).performClick();
            }
            ShadowActivity.IntentForResult started;
            // Skips any other activity the clicks started for a result until the LoginActivity
            // request comes up.
            do {
                started = shadowOf(activity).getNextStartedActivityForResult();
            } while (!LoginActivity.class.getName().equals(started.intent.getComponent().getClassName()));
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
            ((EditText) login.findViewById(R.id.login_username)).setText(user);
            ((EditText) login.findViewById(R.id.login_password)).setText(System.getProperty("start.password", ""));
            login.findViewById(R.id.login_button).performClick();
            settle();
            // If the login screen is still open, sign-in did not finish; its screen, with any
            // error text, is printed and no screenshot is saved.
            if (!login.isFinishing()) {
                printTexts(login.getWindow().getDecorView());
                return;
            }
            // Hands the login result code to the launcher as its onActivityResult, so it rebuilds
            // for the signed-in user.
            shadowOf(activity).receiveResult(started.intent, shadowOf(login).getResultCode(), null);
            settle();
        }

        View root = activity.getWindow().getDecorView();
        // The decor view has no size until it is measured and laid out; a zero width or height
        // would make Bitmap.createBitmap throw.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);

        System.out.println("=== Launcher screen ===");
        printTexts(root);
        save(root, new File("target/launcher.png"));
    }

    /**
     * Runs twenty rounds of a 100 ms sleep followed by an idle, two seconds in all, so work from
     * other threads can post back and run.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void printTexts(View view) {
        // A hidden or gone view skips its whole subtree, so only what is on screen gets printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their labels print; empty texts are left
        // out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void save(View view, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
