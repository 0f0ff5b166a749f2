/*
 * Registers a subcomponent whose builder makes the injector for MainLauncherActivity;
 * DaggerAppComponent maps that activity class to this builder for its dispatching activity
 * injector. The private constructor keeps this declarations-only class from being instantiated.
 */
package posti.mobile.postimobile.di;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

import posti.mobile.postimobile.activities.MainLauncherActivity;

/*
Declares the subcomponent used to inject MainLauncherActivity.
 */
@Module(subcomponents = AppModule_ContributeMainLauncherActivityInjector.MainLauncherActivitySubcomponent.class)
public abstract class AppModule_ContributeMainLauncherActivityInjector {
    @Subcomponent
    public interface MainLauncherActivitySubcomponent extends AndroidInjector<MainLauncherActivity> {
        @Subcomponent.Builder
        public abstract class Builder extends AndroidInjector.Builder<MainLauncherActivity> {}
    }

    private AppModule_ContributeMainLauncherActivityInjector() {}
}
