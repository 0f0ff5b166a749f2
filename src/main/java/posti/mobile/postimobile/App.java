/*
 * Application entry point: it builds the Dagger component, injects its own activity and service
 * dispatching injectors, and then injects every Injectable activity as it is created. onCreate
 * sets the static instance first and then the component, so getContext and getComponent return
 * null until it has run. It also triggers WorkManager's on-demand set-up, which calls back into
 * getWorkManagerConfiguration. Remote logging is configured from BuildConfig values.
 */
package posti.mobile.postimobile;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.os.Bundle;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.jalviza.pomo.client.util.Logger;

import dagger.android.AndroidInjection;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasActivityInjector;
import dagger.android.HasServiceInjector;

import javax.inject.Inject;

import posti.mobile.postimobile.di.AppComponent;
import posti.mobile.postimobile.di.DaggerAppComponent;
import posti.mobile.postimobile.di.Injectable;

/**
 * The application: builds the object graph, injects every Injectable activity before its onCreate
 * runs, and sets up WorkManager and remote logging.
 */
public class App extends Application
        implements HasActivityInjector, HasServiceInjector, Configuration.Provider {

    /**
     * Assigned once in onCreate; null before the application is created.
     */
    private static App instance;

    @Inject
    DispatchingAndroidInjector<Activity> dispatchingActivityInjector;

    @Inject
    DispatchingAndroidInjector<Service> dispatchingServiceInjector;

    /**
     * Assigned by initComponent; calling it again replaces the graph and re-injects both
     * dispatching injectors.
     */
    protected AppComponent component;

    public static Application getContext() {
        return instance;
    }

    public AppComponent getComponent() {
        return component;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Must run before any activity is created, because AndroidInjection.inject asks this
        // application for its activity injector and would find null fields otherwise.
        initComponent();

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // The callback fires from inside the activity's super.onCreate, so an Injectable's
                // fields are set once that call returns. Activities that do not implement
                // Injectable are never injected here.
                if (activity instanceof Injectable) {
                    AndroidInjection.inject(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {}

            @Override
            public void onActivityResumed(Activity activity) {}

            @Override
            public void onActivityPaused(Activity activity) {}

            @Override
            public void onActivityStopped(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}
        });

        // On-demand initialisation through getWorkManagerConfiguration, once per process.
        WorkManager.getInstance(this);
        // CERTIFICATE_PINS is one comma-separated string, so "a,b" becomes the two pins "a" and
        // "b".
        Logger.initRemoteLogging(BuildConfig.BACKEND_URL, BuildConfig.REMOTE_LOGGING_API_KEY,
                BuildConfig.CERTIFICATE_PINS.split(","), BuildConfig.APPLICATION_ID, "", "",
                BuildConfig.VERSION_CODE, BuildConfig.VERSION_NAME);
    }

    public void initComponent() {
        component = DaggerAppComponent.create();
        component.inject(this);
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        // A plain default configuration, asked for when WorkManager.getInstance first runs in the
        // process.
        return new Configuration.Builder().build();
    }

    @Override
    public AndroidInjector<Activity> activityInjector() {
        return dispatchingActivityInjector;
    }

    @Override
    public AndroidInjector<Service> serviceInjector() {
        return dispatchingServiceInjector;
    }
}
