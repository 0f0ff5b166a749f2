/*
 * Supplies the Application singleton from App.getContext() and pulls in every NotificationModule
 * binding.
 */
package posti.mobile.postimobile.di;

import android.app.Application;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import posti.mobile.postimobile.App;

@Module(includes = {NotificationModule.class})
abstract public class AppModule {

    @Provides
    @Singleton
    static Application provideApplication() {
        return App.getContext();
    }
}
