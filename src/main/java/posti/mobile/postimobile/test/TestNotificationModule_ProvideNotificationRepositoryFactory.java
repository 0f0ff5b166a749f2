/*
 * Builds a NotificationRepository from four dependency providers given at construction. Each get
 * asks every provider for its value and passes the four values to the module method, then rejects
 * a null result. Because the stored providers may be cached or not, whether two repositories share
 * a database depends entirely on what the caller passed in.
 */
package posti.mobile.postimobile.test;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import posti.mobile.postimobile.components.notifications.database.NotificationRoomDatabase;
import posti.mobile.postimobile.components.notifications.network.NotificationBackendApi;
import posti.mobile.postimobile.components.notifications.repository.NotificationRepository;
import posti.mobile.postimobile.components.notifications.util.SessionData;
import posti.mobile.postimobile.utils.AppExecutors;

public final class TestNotificationModule_ProvideNotificationRepositoryFactory
    implements Factory<NotificationRepository> {
  /**
   * The fields store providers, not values, so dependencies are resolved only when get is called.
   */
  private final Provider<NotificationRoomDatabase> databaseProvider;

  private final Provider<NotificationBackendApi> backendApiProvider;

  private final Provider<SessionData> sessionDataProvider;

  private final Provider<AppExecutors> appExecutorsProvider;

  public TestNotificationModule_ProvideNotificationRepositoryFactory(
      Provider<NotificationRoomDatabase> databaseProvider,
      Provider<NotificationBackendApi> backendApiProvider,
      Provider<SessionData> sessionDataProvider,
      Provider<AppExecutors> appExecutorsProvider) {
    this.databaseProvider = databaseProvider;
    this.backendApiProvider = backendApiProvider;
    this.sessionDataProvider = sessionDataProvider;
    this.appExecutorsProvider = appExecutorsProvider;
  }

  public static TestNotificationModule_ProvideNotificationRepositoryFactory create(
      Provider<NotificationRoomDatabase> databaseProvider,
      Provider<NotificationBackendApi> backendApiProvider,
      Provider<SessionData> sessionDataProvider,
      Provider<AppExecutors> appExecutorsProvider) {
    return new TestNotificationModule_ProvideNotificationRepositoryFactory(
        databaseProvider, backendApiProvider, sessionDataProvider, appExecutorsProvider);
  }

  /**
   * Static entry point that calls the module method directly with ready values. A null result
   * throws NullPointerException.
   */
  public static NotificationRepository proxyProvideNotificationRepository(
      NotificationRoomDatabase database,
      NotificationBackendApi networkApi,
      SessionData sessionData,
      AppExecutors appExecutors) {
    return Preconditions.checkNotNull(
        TestNotificationModule.provideNotificationRepository(
            database, networkApi, sessionData, appExecutors),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Nothing is cached here: two calls produce two repositories unless this factory itself is
   * wrapped in a caching provider.
   */
  @Override
  public NotificationRepository get() {
    return provideInstance(
        databaseProvider, backendApiProvider, sessionDataProvider, appExecutorsProvider);
  }

  /**
   * Resolves the providers in the order database, backend API, session data, executors. If the
   * database provider is cached, for example, every repository built here shares one database.
   */
  public static NotificationRepository provideInstance(
      Provider<NotificationRoomDatabase> databaseProvider,
      Provider<NotificationBackendApi> backendApiProvider,
      Provider<SessionData> sessionDataProvider,
      Provider<AppExecutors> appExecutorsProvider) {
    return proxyProvideNotificationRepository(
        databaseProvider.get(),
        backendApiProvider.get(),
        sessionDataProvider.get(),
        appExecutorsProvider.get());
  }
}
