/*
 * Dagger factory for the notification database. get() goes to provideInstance, which resolves the
 * Application provider, and then to the proxy method, which calls
 * NotificationModule.provideNotificationRoomDatabase and throws a NullPointerException if the
 * result is null.
 */
package posti.mobile.postimobile.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import posti.mobile.postimobile.components.notifications.database.NotificationRoomDatabase;

/**
 * Each get() builds a new database object; the component's DoubleCheck wrapper keeps one.
 */
public final class NotificationModule_ProvideNotificationRoomDatabaseFactory
    implements Factory<NotificationRoomDatabase> {
  private final Provider<Application> applicationProvider;

  public NotificationModule_ProvideNotificationRoomDatabaseFactory(
      Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  public static NotificationModule_ProvideNotificationRoomDatabaseFactory create(
      Provider<Application> applicationProvider) {
    // Each call builds a new factory; the provider is only stored, not resolved.
    return new NotificationModule_ProvideNotificationRoomDatabaseFactory(applicationProvider);
  }

  public static NotificationRoomDatabase proxyProvideNotificationRoomDatabase(
      Application application) {
    return Preconditions.checkNotNull(
        NotificationModule.provideNotificationRoomDatabase(application),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public NotificationRoomDatabase get() {
    return provideInstance(applicationProvider);
  }

  public static NotificationRoomDatabase provideInstance(
      Provider<Application> applicationProvider) {
    // The Application is fetched from its provider on each call, not when the factory is built.
    return proxyProvideNotificationRoomDatabase(applicationProvider.get());
  }
}
