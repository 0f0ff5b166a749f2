/*
 * Runs the launcher screen. It shows a list of applications from ApplicationList, and each row is
 * bound as installable, launchable or badged depending on install state and pending notifications.
 * It swaps a login/terms header and a user-details footer as the login state changes. onCreate
 * wires the view models and the notification observer, onStart calls refreshUi, onResume either
 * redirects to AppTooOldActivity or registers on the EventBus, and onPause unregisters. Login,
 * logout and launches go through MainViewModel with Runnable callbacks that call refreshUi. In
 * BYOD_MODE, terms acceptance stored in shared preferences gates login.
 */
package posti.mobile.postimobile.activities;

import android.app.DownloadManager;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalviza.pomo.client.apiv3.Session;
import com.jalviza.pomo.client.util.Logger;

import io.jsonwebtoken.ExpiredJwtException;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import posti.mobile.postimobile.BuildConfig;
import posti.mobile.postimobile.R;
import posti.mobile.postimobile.components.ScreenBrightness;
import posti.mobile.postimobile.components.notifications.dialog.Notification;
import posti.mobile.postimobile.components.notifications.dialog.NotificationAlertIcon;
import posti.mobile.postimobile.components.notifications.dialog.NotificationDialogFragment;
import posti.mobile.postimobile.components.notifications.viewmodel.DeviceViewModel;
import posti.mobile.postimobile.components.notifications.viewmodel.NotificationsViewModel;
import posti.mobile.postimobile.di.Injectable;
import posti.mobile.postimobile.models.ExtraApplicationsUpdatedEvent;
import posti.mobile.postimobile.models.RemoteConfig;
import posti.mobile.postimobile.session.LoginManager;
import posti.mobile.postimobile.session.SessionStore;
import posti.mobile.postimobile.utils.BYODApplicationUpdater;
import posti.mobile.postimobile.viewmodels.ApplicationList;
import posti.mobile.postimobile.viewmodels.MainViewModel;
import posti.mobile.postimobile.viewmodels.apps.ManagedPomoApp;
import posti.mobile.postimobile.viewmodels.apps.PomoApplication;

import utils.Dialogs;
import utils.NavigateTo;
import utils.TypefaceUtil;
import utils.UserInformation;

public class MainLauncherActivity extends BaseActivity implements
      NotificationDialogFragment.OnStartApplicationListener, Injectable {

   /**
    * Shared-preferences file holding the terms acceptance; it is written by saveTosAccepted and
    * read by isTosAccepted.
    */
   public static final String TOS_ACCEPTED_PREFS_FILENAME = "tos-accepted-shared-prefs";
   public static final String TOS_ACCEPTED_PREFS_KEY = "tos-accepted";

   private static final String TAG = MainLauncherActivity.class.getSimpleName();
   /**
    * Request code for the ByodInstructionsActivity started in onCreate; its result reaches
    * MainViewModel through onActivityResult.
    */
   public static final int REQUEST_CODE_SHOW_BYOD_FRONT_PAGE = 9;

   @Inject
   public ViewModelProvider.Factory viewModelFactory;

   /**
    * Static, so the value is shared by every instance of this activity; isAppTooOld only honours
    * it when BYOD_MODE is on.
    */
   public static boolean installedVersionIsTooOld;
   /**
    * Only ever set to true here, either by checking the terms box or by building the non-BYOD
    * login button; saveTosAccepted persists whatever value it holds.
    */
   boolean tosChecked;
   private MainViewModel mainViewModel;
   private ListView applicationList;
   private Drawable installIcon;
   /**
    * Replaced on every onAppListUpdated; onStartApplication searches it by push id.
    */
   private List<PomoApplication> applications;
   private AppListAdapter adapter;
   private View preLoginView;
   private View userDetailsView;
   /**
    * Null until onCreateOptionsMenu runs, so every user of it checks for null first.
    */
   private Menu optionsMenu;
   /**
    * Install click actions are stored on the application objects, so they reach the activity
    * through this weak reference; if the activity has been collected, the install is abandoned.
    */
   private WeakReference<MainLauncherActivity> activityRef;
   private NotificationsViewModel notificationsViewModel;
   private DeviceViewModel deviceViewModel;

   private boolean isAppTooOld() {
      // Outside BYOD_MODE this is always false, whatever the static flag holds.
      return installedVersionIsTooOld && BuildConfig.BYOD_MODE;
   }

   private boolean isByodLoginRequired() {
      // Outside BYOD_MODE this is false; in BYOD_MODE it stays true until acceptance has been
      // saved.
      return BuildConfig.BYOD_MODE && !isTosAccepted();
   }

   public RelativeLayout getDownloadProgressView() {
      return findViewById(R.id.progress_bar);
   }

   /**
    * Sets up custom action bar.
    */
   private void setupToolbar() {
      Toolbar toolbar = findViewById(R.id.my_toolbar);
      setSupportActionBar(toolbar);
      getSupportActionBar().setTitle(getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME);

      // Assumes the toolbar's first child is the title TextView; if another view comes first, the
      // cast throws.
      TextView titleView = (TextView) toolbar.getChildAt(0);
      Typeface headerTypeFace = TypefaceUtil.getCustomTypeface(this);
      titleView.setTypeface(headerTypeFace);
   }

   @Override
   public void onBackPressed() {
      // Stops pending downloads and hides the progress view before the screen is left.
      cancelDownloads();
      super.onBackPressed();
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Every result, including REQUEST_CODE_SHOW_BYOD_FRONT_PAGE, is handed to the view model.
      mainViewModel.onActivityResult(requestCode, resultCode, data);
   }

   /**
    * Also called directly with null by refreshUi and the notification observer, so the event
    * argument is never read. The list is rebuilt from the current session and login state each
    * time.
    */
   @Subscribe(threadMode = ThreadMode.MAIN)
   public void onAppListUpdated(ExtraApplicationsUpdatedEvent event) {
      applications = ApplicationList.build(
            this,
            SessionStore.getSafeSession(this),
            isLoggedIn(),
            ""
      );

      // A fresh adapter is made on each call, and it captures the session as it stands now.
      adapter = new AppListAdapter(applications);
      applicationList.setAdapter(adapter);

      // Headers and footers are adjusted after the adapter is set, because the login state may
      // have changed since the last build.
      updateListHeaders();
   }

   public void onChangePasswordClicked(View view) {
      mainViewModel.onChangePasswordClicked(view);
   }

   /**
    * Called when the activity is first created.
    */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      mainViewModel = new MainViewModel(this);
      setContentView(R.layout.activity_main_launcher);

      // Relies on viewModelFactory having been injected before this point.
      notificationsViewModel = ViewModelProviders.of(this, viewModelFactory).get(NotificationsViewModel.class);
      // Rebuilds the list whenever the notification map changes, so badges follow it; the map
      // argument is ignored because getView reads the latest value itself.
      notificationsViewModel.getNotifications().observe(this, new Observer<Map<String, List<Notification>>>() {
         @Override
         public void onChanged(@Nullable Map<String, List<Notification>> ignored) {
            if (isLoggedIn()) {
               onAppListUpdated(null);
            }
         }
      });

      deviceViewModel = ViewModelProviders.of(this, viewModelFactory).get(DeviceViewModel.class);

      setupToolbar();

      applicationList = findViewById(R.id.content_container);

      installIcon = getDrawable(R.drawable.ic_cloud_download_black_24dp);
      int intrinsicHeight = installIcon.getIntrinsicHeight();
      int intrinsicWidth = installIcon.getIntrinsicWidth();
      // Bounds are needed because bindInstallable uses setCompoundDrawables, which draws with the
      // drawable's own bounds; without them the icon has zero size.
      installIcon.setBounds(0, 0, intrinsicWidth, intrinsicHeight); // dimension of the Drawable

      // BYOD will be able to use the default screen brightness
      if (!BuildConfig.BYOD_MODE) {
         ScreenBrightness screenBrightness = new ScreenBrightness();

         // Get stored brightness value
         int brightness = screenBrightness.getStoredBrightness(this);
         // Outside BYOD_MODE, the brightness stored earlier is reapplied on each create.
         screenBrightness.setBrightness(this, brightness, false);
      }

      RemoteConfig.update(this);

      activityRef = new WeakReference<>(this);

      // Shows the instructions front page only when terms are still unaccepted and the version is
      // not too old; the too-old case is handled by onResume instead.
      if (isByodLoginRequired() && !isAppTooOld()) {
         Intent intent = new Intent();
         intent.setClass(MainLauncherActivity.this, ByodInstructionsActivity.class);
         startActivityForResult(intent, REQUEST_CODE_SHOW_BYOD_FRONT_PAGE);
      }
   }

   /**
    * Sets up the options menu.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      // Kept so that updateListHeaders and refreshUi can change item visibility outside
      // onPrepareOptionsMenu.
      optionsMenu = menu;
      getMenuInflater().inflate(R.menu.main, menu);
      updateMenu(menu);
      return true;
   }

   public void onLoginClicked() {
      // A too-old BYOD install logs a remote event and shows an error instead of logging in.
      if (isAppTooOld()) {
         Logger.remote("POMO_LOGIN_CLICKED_WHEN_TOO_OLD_APP_VERSION");
         Dialogs.showError(this, getString(R.string.dialog_too_old_app_to_login));
         return;
      }

      // Only success refreshes the UI; no failure callback is given.
      mainViewModel.doLogin(new Runnable() {
         @Override
         public void run() {
            refreshUi();
         }
      }, null);
   }

   public void onLogoutClicked(View view) {
      // Runs before logout starts; the actual deregistration happens only after logout completes,
      // inside the callback.
      deviceViewModel.prepareForDeregister();
      mainViewModel.onLogoutClicked(view, new Runnable() {
         @Override
         public void run() {
            refreshUi();
            deregisterDevice();
         }
      });
   }

   /**
    * Opens up a new activity based on which button is pressed.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      Intent intent;
      switch (item.getItemId()) {
         case R.id.action_help:
            intent = new Intent(this, HelpMenuActivity.class);
            break;
         case R.id.action_change_password:
            // Navigates on its own and returns before the shared startActivity call below.
            NavigateTo.changePasswordActivity(this);
            return true;
         case R.id.action_settings:
            intent = new Intent(this, SettingsActivity.class);
            break;
         case R.id.action_app_info:
            intent = new Intent(this, AppInfoActivity.class);
            break;
         case R.id.action_logout:
            // There is no break after starting logout, so control continues into default and
            // returns the superclass result.
            onLogoutClicked(applicationList);
         default:
            return super.onOptionsItemSelected(item);
      }
      // Reached only by the cases that assigned intent.
      startActivity(intent);
      return true;
   }

   @Override
   protected void onPause() {
      super.onPause();
      // Matches the registration in onResume, so EventBus events arrive only while the screen is
      // resumed.
      EventBus.getDefault().unregister(this);
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      updateMenu(menu);
      return true;
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
      // Only the storage-permission request is handled; an empty result array is ignored.
      if (grantResults.length > 0 && requestCode == BYODApplicationUpdater.REQUEST_CODE_STORAGE_PERMISSION) {
         if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            BYODApplicationUpdater.resumeApplicationInstallation(this);
         } else {
            // On denial, the dialog's confirm action retries resuming the installation.
            Runnable resumeInstallation = () -> BYODApplicationUpdater.resumeApplicationInstallation(this);
            Dialogs.showOkCancelDialog(
                  this,
                  getString(R.string.byod_install_permissions_dialog_title),
                  getString(R.string.byod_install_permissions_dialog_text),
                  resumeInstallation
            );
         }
      }
   }

   @Override
   protected void onResume() {
      super.onResume();

      // A too-old BYOD install clears the back stack, opens AppTooOldActivity and finishes, so
      // EventBus registration is skipped.
      if (isAppTooOld()) {
         Intent intent = new Intent();
         intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         intent.setClass(MainLauncherActivity.this, AppTooOldActivity.class);
         startActivity(intent);
         finish();
      } else {
         EventBus.getDefault().register(this);
      }
   }

   @Override
   protected void onStart() {
      super.onStart();
      // Refreshing on every start makes login changes made on other screens visible here.
      refreshUi();
   }

   @Override
   public void onStartApplication(String applicationPushId) {

      // Called from the notification dialog; applicationPushId must be non-null. The first
      // application with a matching push id is launched, and if none matches nothing happens.
      for (PomoApplication application : applications) {
         if (applicationPushId.equals(application.getPushId())) {
            startApplication(application);
            // Notifications for that push id are dismissed only after the launch has been started.
            dismissNotifications(applicationPushId);

            break;
         }
      }
   }

   @Override
   protected void onStop() {
      // Downloads are cancelled whenever the screen stops being visible, not only on back.
      cancelDownloads();
      super.onStop();
   }

   // helpers

   private void cancelDownloads() {
      getDownloadProgressView().setVisibility(View.GONE);

      // Cancellation runs as a task against the system DownloadManager.
      DownloadManager downloadManager = (DownloadManager) getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
      BYODApplicationUpdater.CancelOngoingDownloadsTask task =
            new BYODApplicationUpdater.CancelOngoingDownloadsTask(downloadManager);
      task.execute();
   }

   private boolean isDevBuild() {
      return BuildConfig.FLAVOR.equals("dev");
   }

   /**
    * Updates the menu.
    */
   private void updateMenu(Menu menu) {
      // Called before onCreateOptionsMenu has run, the menu is null and nothing changes.
      if (menu == null) {
         return;
      }

      boolean isLoggedIn = isLoggedIn();
      boolean isDevBuild = isDevBuild();
      boolean isByodMode = BuildConfig.BYOD_MODE;

      // Example: in BYOD_MODE while logged out the top group is hidden, while in non-BYOD builds
      // it is always shown. Individual items are then set after it.
      menu.setGroupVisible(R.id.top_menu_group, !isByodMode || isLoggedIn);
      menu.findItem(R.id.action_app_info).setVisible(isDevBuild);
      menu.findItem(R.id.action_change_password).setVisible(isLoggedIn);
      menu.findItem(R.id.action_help).setVisible(isByodMode);
      menu.findItem(R.id.action_settings).setVisible(!isByodMode);
      menu.findItem(R.id.action_logout).setVisible(isByodMode);
   }

   private void updateListHeaders() {
      // Each view is created once and reused, so the add and remove calls below always refer to
      // the same instances.
      if (preLoginView == null) {
         preLoginView = createPreLoginView();
      }

      if (userDetailsView == null) {
         userDetailsView = createUserDetailsView();
      }

      if (isLoggedIn()) {
         // The count checks stop the footer or header from being added twice across repeated
         // refreshes.
         if (applicationList.getFooterViewsCount() <= 0) {
            applicationList.addFooterView(userDetailsView);
         }
         applicationList.removeHeaderView(preLoginView);
      } else {
         if (applicationList.getHeaderViewsCount() <= 0) {
            // A BYOD user whose acceptance is already stored is logged in directly instead of
            // being shown the terms view.
            if (BuildConfig.BYOD_MODE && isTosAccepted()) {
               mainViewModel.doLogin();
            } else {
               applicationList.addHeaderView(preLoginView);
            }
         }
         applicationList.removeFooterView(userDetailsView);
      }

      updateMenu(optionsMenu);
   }

   private void saveTosAccepted() {
      // apply writes asynchronously; the current tosChecked value is what gets stored.
      getSharedPreferences(TOS_ACCEPTED_PREFS_FILENAME, MODE_PRIVATE)
            .edit()
            .putBoolean(TOS_ACCEPTED_PREFS_KEY, tosChecked)
            .apply();
   }

   private boolean isTosAccepted() {
      // Non-BYOD builds treat the terms as always accepted.
      if (BuildConfig.BYOD_MODE) {
         return getSharedPreferences(TOS_ACCEPTED_PREFS_FILENAME, MODE_PRIVATE)
               .getBoolean(TOS_ACCEPTED_PREFS_KEY, false);
      } else {
         return true;
      }
   }

   /**
    * Returns the pre-login view.
    */
   private View createPreLoginView() {
      LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.pre_login_layout, null);

      Button loginButton = layout.findViewById(R.id.pre_login_login_button);

      final TextView usageRightsText = layout.findViewById(R.id.pre_login_usage_rights_textview);
      usageRightsText.setMovementMethod(LinkMovementMethod.getInstance());

      final CheckBox tosCheckBox = layout.findViewById(R.id.accept_tos_checkbox);
      final TextView acceptToLinkText = layout.findViewById(R.id.accept_to_prelink_text);

      // Acceptance is saved before login so the next launch skips the terms.
      View.OnClickListener loginClickListener = new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            saveTosAccepted();
            onLoginClicked();
         }
      };

      View.OnClickListener readTermsClickListener = new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            usageRightsText.setVisibility(View.VISIBLE);
            tosCheckBox.setVisibility(View.VISIBLE);
            acceptToLinkText.setVisibility(View.VISIBLE);
         }
      };

      // In BYOD_MODE the login button starts hidden and disabled; the read-terms button reveals
      // the usage text and the checkbox.
      if (BuildConfig.BYOD_MODE) {
         Button readTermsButton = layout.findViewById(R.id.pre_login_read_terms_button);
         readTermsButton.setOnClickListener(readTermsClickListener);

         loginButton.setOnClickListener(loginClickListener);
         loginButton.setText(R.string.login_button_text);
         loginButton.setEnabled(false);
         loginButton.setVisibility(View.GONE);
         tosCheckBox.setVisibility(View.GONE);
         acceptToLinkText.setVisibility(View.GONE);

         // Checking hides the terms and the read button and shows an enabled login button.
         // Unchecking re-shows the terms and disables login, but leaves it visible and tosChecked
         // unchanged.
         tosCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               if (isChecked) {
                  usageRightsText.setVisibility(View.GONE);
                  readTermsButton.setVisibility(View.GONE);
                  loginButton.setVisibility(View.VISIBLE);
                  loginButton.setEnabled(true);
                  tosChecked = true;
               } else {
                  usageRightsText.setVisibility(View.VISIBLE);
                  loginButton.setEnabled(false);
               }
            }
         });

         // Tapping the text beside the checkbox toggles it, which fires the listener above.
         acceptToLinkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               tosCheckBox.toggle();
            }
         });

         return layout;
      } else {
         // Non-BYOD builds use a single login button as the header instead of the inflated layout.
         tosChecked = true;
         Button listButton = (Button) getLayoutInflater().inflate(R.layout.main_list_button, null);
         listButton.setText(R.string.login_button_text);
         listButton.setOnClickListener(loginClickListener);

         return listButton;
      }
   }

   /**
    * Returns the user details view.
    */
   private View createUserDetailsView() {
      // Building this view also makes the top menu group visible, as a side effect.
      if (optionsMenu != null) {
         // Make extra settings available when user is logged in
         optionsMenu.setGroupVisible(R.id.top_menu_group, true);
      }

      return getLayoutInflater().inflate(R.layout.main_user_details, null);
   }

   private boolean isLoggedIn() {
      return LoginManager.getInstance(this).hasValidSession();
   }

   private void refreshUi() {
      // Posted to the UI thread so it can be called from login and logout callbacks.
      runOnUiThread(new Runnable() {
         @Override
         public void run() {
            updateMenu(optionsMenu);
            onAppListUpdated(null);

            if (isLoggedIn()) {
               // Relies on onAppListUpdated, called just above, having added the user details
               // footer for the logged-in state.
               View userDetailsView = findViewById(R.id.user_details_view);
               userDetailsView.setVisibility(View.VISIBLE);

               TextView nameView = findViewById(R.id.user_name_textview);
               nameView.setText(getNameText(), TextView.BufferType.SPANNABLE);

               // Show the number of days left before password change
               showPasswordExpiry();

               if (!BuildConfig.BYOD_MODE) {
                  // Non-BYOD builds pass the employee id and username to UserInformation.
                  UserInformation.updateUserData(getEmployeeId(), getUsername());
               }
            }
         }
      });
   }

   void deregisterDevice() {
      // Failures are logged remotely and swallowed, so the logout callback still completes.
      try {
         deviceViewModel.deregister();
      } catch (Exception ex) {
         Logger.remote(
               "Exception during device deregistration : " + ex.toString(),
               "PUSH_DEVICE_DEREGISTRATION_FAILED"
         );
      }
   }

   void dismissNotifications(String pushId) {
      // As with deregistration, a failure here is logged and does not stop the launch that
      // preceded it.
      try {
         notificationsViewModel.dismissNotifications(pushId);
      } catch (Exception ex) {
         Logger.remote(
               "Exception during dismiss notifications: " + ex.toString(),
               "PUSH_DISMISS_NOTIFICATIONS_FAILED"
         );
      }
   }

   void startApplication(final PomoApplication application) {
      Log.d(TAG, "startApplication, application : " + application.title);

      // Login is needed when the app requires authentication or has a role and the user is logged
      // out. Example: an app with a non-empty role launched while logged out goes through doLogin
      // first.
      if ((application.useAuthentication || !TextUtils.isEmpty(application.role)) && !isLoggedIn()) {
         Runnable success = new Runnable() {
            @Override
            public void run() {
               application.getClickAction().run();
            }
         };

         Runnable failure = new Runnable() {
            @Override
            public void run() {
               // If login fails, only apps visible without login fall back to the role prompt;
               // other apps do nothing.
               if (application.isVisibleWithoutLogin()) {
                  application.getClickActionWrappedInRolePrompt(MainLauncherActivity.this, application.role, null).run();
               }
            }
         };

         mainViewModel.doLogin(success, failure);
      } else {
         // When logged in, or when no authentication is needed, the click action runs directly.
         application.getClickAction().run();
      }
   }

   void showPasswordExpiry() {
      TextView passwordExpiresView = findViewById(R.id.password_expires_in_days);

      int daysLeft = SessionStore.getPasswordExpiresInDays(this);

      // The message shows only when daysLeft is between 0 and the warning threshold. Example: with
      // a threshold of 7, 3 days shows it, while 10 or -1 hides it and clears the text.
      if (daysLeft >= 0 && daysLeft <= BuildConfig.PASSWORD_EXPIRY_WARNING_DAYS) {
         passwordExpiresView.setText(Html.fromHtml(getString(R.string.password_info_text, daysLeft)),
               TextView.BufferType.SPANNABLE);
         passwordExpiresView.setVisibility(View.VISIBLE);
      } else {
         passwordExpiresView.setText("");
         passwordExpiresView.setVisibility(View.GONE);
      }
   }

   /**
    * Get employee id.
    *
    * @return the employee id.
    */
   public String getEmployeeId() {
      // Returns an empty string when logged out or when no session is stored.
      String employeeId = "";

      if (isLoggedIn()) {
         Session session = SessionStore.getSafeSession(this);
         if (session != null) {
            employeeId = session.getEmployeeId();
         }
      }

      return employeeId;
   }

   /**
    * Returns the text for the user name or user id.
    */
   public Spanned getNameText() {
      // Prefers the name claim, then "lastName firstName" (for example firstName "A" and lastName
      // "B" give "B A"), then the user id.
      try {
         if (isLoggedIn()) {
            String name = "";
            Session session = SessionStore.getSafeSession(this);
            if (session != null) {
               name = session.getStringClaim("name");

               if (name == null || name.isEmpty()) {
                  String firstname = session.getStringClaim("firstName");
                  String lastname = session.getStringClaim("lastName");
                  if (firstname != null && !firstname.isEmpty()
                        && lastname != null && !lastname.isEmpty()) {
                     name = lastname + " " + firstname;
                  } else {
                     name = session.getUserId();
                  }
               }
            }

            return Html.fromHtml(getString(R.string.user_colored_string) + name);
         }
      } catch (ExpiredJwtException e) {
         Dialogs.showError(this, getString(R.string.dialog_expired_session));
         runOnUiThread(new Runnable() {
            @Override
            public void run() {
               LoginManager.getInstance(MainLauncherActivity.this).logOut();
               refreshUi();
            }
         });
      }

      // Also returned when logged out.
      return Html.fromHtml("");
   }

   public String getUsername() {
      // Returns an empty string when logged out or when no session is stored.
      String username = "";

      if (isLoggedIn()) {
         Session session = SessionStore.getSafeSession(this);
         if (session != null) {
            username = session.getUserId();
         }
      }

      return username;
   }

   /**
    * Each row is a Button; getView picks install, badge or launch binding for every position.
    */
   class AppListAdapter extends BaseAdapter {
      List<PomoApplication> applications;
      /**
       * Snapshot of the session taken when the adapter is built.
       */
      Session session;

      AppListAdapter(List<PomoApplication> applications) {
         super();
         this.applications = applications;
         refreshSession();
      }

      private void refreshSession() {
         this.session = SessionStore.getSafeSession(MainLauncherActivity.this);
      }

      private boolean isInstallable(PomoApplication application) {
         // Only BYOD managed apps whose state is UPGRADE_AVAILABLE or NOT_INSTALLED count as
         // installable.
         if (!BuildConfig.BYOD_MODE) {
            return false;
         }

         if (application instanceof ManagedPomoApp) {
            ManagedPomoApp managedPomoApp = (ManagedPomoApp) application;
            ManagedPomoApp.ByodInstallState installState = managedPomoApp.getInstallState();

            return installState.equals(ManagedPomoApp.ByodInstallState.UPGRADE_AVAILABLE) ||
                  installState.equals(ManagedPomoApp.ByodInstallState.NOT_INSTALLED);
         }

         return false;
      }

      private void bindInstallable(Button button, final PomoApplication application) {
         button.setText(application.title);
         // Uses the icon bounds set in onCreate.
         button.setCompoundDrawables(null, null, installIcon, null);

         // Replaces the application's click action, so the startApplication paths also trigger
         // installation.
         application.setClickAction(new Runnable() {
            @Override
            public void run() {
               Logger.d("Action in installable application");

               MainLauncherActivity activity = activityRef.get();
               if (activity == null) {
                  Logger.e("Install cancelled because calling activity has been GCd.");
                  return;
               }

               // The cast holds because only a ManagedPomoApp can pass isInstallable.
               BYODApplicationUpdater.startApplicationInstallation(
                     activity,
                     (ManagedPomoApp) application
               );
            }
         });

         button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               Logger.d("Button with installable application clicked.");
               application.getClickAction().run();
            }
         });
      }

      void bindLaunchable(Button button, final PomoApplication application) {
         // Clears any icon left on a recycled row.
         button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

         button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               startApplication(application);
            }
         });
      }

      void bindWithBadge(Button button, final PomoApplication application, final int count) {
         // NotificationAlertIcon chooses the badge resource from the count.
         button.setCompoundDrawablesWithIntrinsicBounds(
               0,
               0,
               new NotificationAlertIcon(count).getNofificationIconResourceId(),
               0
         );

         button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Reads the notification map at click time; the dialog reports a launch back
               // through onStartApplication.
               new NotificationDialogFragment()
                     .notifications(notificationsViewModel.getNotifications().getValue().get(application.getPushId()))
                     .applicationPushId(application.getPushId())
                     .applicationTitle(application.title)
                     .show(getSupportFragmentManager(), "NotificationDialogFragment");
            }
         });
      }

      @Override
      public int getCount() {
         // A null list counts as empty.
         return this.applications == null ? 0 : this.applications.size();
      }

      @Override
      public Object getItem(int position) {
         return this.applications.get(position);
      }

      @Override
      public long getItemId(int position) {
         return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         View row = convertView;

         // Reuses convertView; each bind method resets the drawable and listener, so a recycled
         // row keeps no stale state.
         if (row == null) {
            row = getLayoutInflater().inflate(R.layout.main_list_button, null);
         }

         final PomoApplication application = (PomoApplication) getItem(position);

         // Assumes the root of main_list_button is a Button.
         Button button = (Button) row;
         button.setText(application.title);

         if (this.isInstallable(application)) {
            this.bindInstallable(button, application);
         } else {
            button.setText(application.title);
            Map<String, List<Notification>> notifications = notificationsViewModel.getNotifications().getValue();
            // A badge is shown only if the app has a push id and the map has an entry for it.
            // Example: push id "p" with two notifications gives a badge for 2.
            if (application.getPushId() != null && notifications != null && notifications.containsKey(application.getPushId())) {
               List<Notification> notificationList = notifications.get(application.getPushId());
               this.bindWithBadge(button, application, notificationList.size());
            } else {
               this.bindLaunchable(button, application);
            }
         }

         return row;
      }
   }
}
