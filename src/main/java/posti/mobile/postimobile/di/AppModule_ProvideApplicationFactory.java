/*
 * Wraps AppModule.provideApplication as a Factory through one shared, stateless INSTANCE. Each
 * get() calls the module method again and throws a NullPointerException with the given message if
 * it returns null; DaggerAppComponent adds caching by wrapping this factory in DoubleCheck.
 */
package posti.mobile.postimobile.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideApplicationFactory implements Factory<Application> {

    private static final AppModule_ProvideApplicationFactory INSTANCE =
            new AppModule_ProvideApplicationFactory();

    public static AppModule_ProvideApplicationFactory create() {
        return INSTANCE;
    }

    public static Application provideInstance() {
        return proxyProvideApplication();
    }

    public static Application proxyProvideApplication() {
        return Preconditions.checkNotNull(
                AppModule.provideApplication(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Application get() {
        return provideInstance();
    }
}
