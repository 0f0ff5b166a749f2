/*
 * Builds the notification Room database from an Application provider. Each get resolves the
 * application and calls the module method, which yields a new in-memory database, then rejects
 * null.
 */
package posti.mobile.postimobile.test;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import posti.mobile.postimobile.components.notifications.database.NotificationRoomDatabase;

public final class TestNotificationModule_ProvideNotificationRoomDatabaseFactory
    implements Factory<NotificationRoomDatabase> {
  /**
   * Resolved on every get, so the application must already be available when the database is first
   * requested.
   */
  private final Provider<Application> applicationProvider;

  public TestNotificationModule_ProvideNotificationRoomDatabaseFactory(
      Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  public static TestNotificationModule_ProvideNotificationRoomDatabaseFactory create(
      Provider<Application> applicationProvider) {
    return new TestNotificationModule_ProvideNotificationRoomDatabaseFactory(applicationProvider);
  }

  /**
   * Each call opens a new in-memory database. Sharing one requires caching this factory, as the
   * component does.
   */
  public static NotificationRoomDatabase proxyProvideNotificationRoomDatabase(
      Application application) {
    return Preconditions.checkNotNull(
        TestNotificationModule.provideNotificationRoomDatabase(application),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public NotificationRoomDatabase get() {
    return provideInstance(applicationProvider);
  }

  /**
   * A null application or a null database from the module leads to an exception in this chain.
   */
  public static NotificationRoomDatabase provideInstance(
      Provider<Application> applicationProvider) {
    return proxyProvideNotificationRoomDatabase(applicationProvider.get());
  }
}
