/*
 * Binds Application, as a singleton, to TestApp.getContext(), and includes the notification test
 * bindings.
 */
package posti.mobile.postimobile.test;

import android.app.Application;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module(includes = TestNotificationModule.class)
public abstract class TestAppModule {

    @Provides
    @Singleton
    static Application provideApplication() {
        return TestApp.getContext();
    }
}
