/*
 * Dialog that lists one application's notifications with title, message and a short local
 * date-time, plus a button that passes the application's push id to the hosting activity and
 * closes. Callers chain notifications, applicationPushId and applicationTitle on a new instance
 * before showing it. onCreateDialog reads everything back from the arguments bundle, so nothing is
 * held in fields that a recreation would lose.
 */
package posti.mobile.postimobile.components.notifications.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import posti.mobile.postimobile.R;

/**
 * Lists an application's notifications; its button asks the activity, which must implement
 * OnStartApplicationListener, to start the application. The setters keep their values in the
 * arguments, so a recreated dialog shows the same.
 */
public class NotificationDialogFragment extends DialogFragment {

    private static final String ARG_NOTIFICATIONS = "notifications";
    private static final String ARG_PUSH_ID = "push-id";
    private static final String ARG_TITLE = "title";

    public interface OnStartApplicationListener {
        void onStartApplication(String pushId);
    }

    /**
     * The bundle must exist before any setter runs, because each setter writes into getArguments()
     * with no null check.
     */
    public NotificationDialogFragment() {
        setArguments(new Bundle());
    }

    /**
     * A null list shows an empty dialog.
     */
    public NotificationDialogFragment notifications(List<Notification> notifications) {
        // Copies into an ArrayList, which is Serializable, whatever List type the caller passed;
        // later changes to the caller's list do not reach the dialog.
        ArrayList<Notification> list = new ArrayList<>();
        if (notifications != null) {
            list.addAll(notifications);
        }
        getArguments().putSerializable(ARG_NOTIFICATIONS, list);
        return this;
    }

    public NotificationDialogFragment applicationPushId(String pushId) {
        getArguments().putString(ARG_PUSH_ID, pushId);
        return this;
    }

    public NotificationDialogFragment applicationTitle(String title) {
        getArguments().putString(ARG_TITLE, title);
        return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String pushId = getArguments().getString(ARG_PUSH_ID);
        List<Notification> notifications =
                (List<Notification>) getArguments().getSerializable(ARG_NOTIFICATIONS);

        // Created once per dialog with SHORT style for both date and time, in the default locale.
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        List<Map<String, String>> rows = new ArrayList<>();
        if (notifications != null) {
            for (Notification notification : notifications) {
                // Each row fills the keys named in the adapter's from array; text joins the
                // message and its formatted time with a newline, so text2 shows both on two lines.
                Map<String, String> row = new HashMap<>();
                row.put("title", notification.getTitle());
                row.put("text", notification.getMessage() + "\n"
                        + dateFormat.format(new Date(notification.getTime())));
                rows.add(row);
            }
        }

        // Inflated with a null parent because the AlertDialog hosts the view; the layout must
        // contain notification_list and notification_start_application_button.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_notifications, null);
        ListView listView = view.findViewById(R.id.notification_list);
        listView.setAdapter(new SimpleAdapter(getActivity(), rows,
                android.R.layout.simple_list_item_2,
                new String[]{"title", "text"},
                new int[]{android.R.id.text1, android.R.id.text2}));

        view.findViewById(R.id.notification_start_application_button)
                .setOnClickListener(new View.OnClickListener() {
                    // The cast throws ClassCastException when the host activity does not implement
                    // OnStartApplicationListener; pushId was captured from the arguments when the
                    // dialog was built.
                    @Override
                    public void onClick(View v) {
                        ((OnStartApplicationListener) getActivity()).onStartApplication(pushId);
                        // Dismisses only after the activity has been told, so getActivity() is
                        // still attached during the listener call.
                        dismiss();
                    }
                });

        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(ARG_TITLE))
                .setView(view)
                .create();
    }
}
