/*
 * Declares a module whose only content is a subcomponent for injecting MainLauncherActivity,
 * together with that subcomponent's builder.
 */
package posti.mobile.postimobile.test;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

import posti.mobile.postimobile.activities.MainLauncherActivity;

@Module(subcomponents = TestAppModule_ContributeMainLauncherActivityInjector.MainLauncherActivitySubcomponent.class)
public abstract class TestAppModule_ContributeMainLauncherActivityInjector {
    /**
     * The private constructor blocks instantiation; the class only carries annotations and nested
     * types.
     */
    private TestAppModule_ContributeMainLauncherActivityInjector() {}

    @Subcomponent
    public interface MainLauncherActivitySubcomponent
            extends AndroidInjector<MainLauncherActivity> {
        /**
         * The builder is seeded with the activity instance before build, as
         * AndroidInjector.Builder requires.
         */
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<MainLauncherActivity> {}
    }
}
