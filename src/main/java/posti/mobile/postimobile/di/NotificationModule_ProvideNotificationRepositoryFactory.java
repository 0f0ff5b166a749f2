/*
 * Dagger factory that turns four providers (database, backend API, session data, executors) into a
 * NotificationRepository through NotificationModule.provideNotificationRepository. Control runs
 * get() to provideInstance, which resolves each provider, and then to
 * proxyProvideNotificationRepository, which calls the module method and rejects a null result. The
 * static create, provideInstance and proxy methods let component code build the factory or reach
 * the module method without an instance.
 */
package posti.mobile.postimobile.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import posti.mobile.postimobile.components.notifications.database.NotificationRoomDatabase;
import posti.mobile.postimobile.components.notifications.network.NotificationBackendApi;
import posti.mobile.postimobile.components.notifications.repository.NotificationRepository;
import posti.mobile.postimobile.components.notifications.util.SessionData;
import posti.mobile.postimobile.utils.AppExecutors;

/**
 * Resolves its four providers on every get() and builds a new repository; the component's
 * DoubleCheck wrapper keeps one.
 */
public final class NotificationModule_ProvideNotificationRepositoryFactory
    implements Factory<NotificationRepository> {
  private final Provider<NotificationRoomDatabase> databaseProvider;

  private final Provider<NotificationBackendApi> backendApiProvider;

  private final Provider<SessionData> sessionDataProvider;

  private final Provider<AppExecutors> appExecutorsProvider;

  public NotificationModule_ProvideNotificationRepositoryFactory(
      Provider<NotificationRoomDatabase> databaseProvider,
      Provider<NotificationBackendApi> backendApiProvider,
      Provider<SessionData> sessionDataProvider,
      Provider<AppExecutors> appExecutorsProvider) {
    // The providers are only stored here; nothing is resolved or built until get() is called.
    this.databaseProvider = databaseProvider;
    this.backendApiProvider = backendApiProvider;
    this.sessionDataProvider = sessionDataProvider;
    this.appExecutorsProvider = appExecutorsProvider;
  }

  /**
   * Each call builds a new factory over the given providers; no instance is shared.
   */
  public static NotificationModule_ProvideNotificationRepositoryFactory create(
      Provider<NotificationRoomDatabase> databaseProvider,
      Provider<NotificationBackendApi> backendApiProvider,
      Provider<SessionData> sessionDataProvider,
      Provider<AppExecutors> appExecutorsProvider) {
    return new NotificationModule_ProvideNotificationRepositoryFactory(
        databaseProvider, backendApiProvider, sessionDataProvider, appExecutorsProvider);
  }

  public static NotificationRepository proxyProvideNotificationRepository(
      NotificationRoomDatabase database,
      NotificationBackendApi backendApi,
      SessionData sessionData,
      AppExecutors appExecutors) {
    // checkNotNull throws a NullPointerException with this message if the module method returns
    // null, so callers never receive a null repository.
    return Preconditions.checkNotNull(
        NotificationModule.provideNotificationRepository(
            database, backendApi, sessionData, appExecutors),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public NotificationRepository get() {
    return provideInstance(
        databaseProvider, backendApiProvider, sessionDataProvider, appExecutorsProvider);
  }

  public static NotificationRepository provideInstance(
      Provider<NotificationRoomDatabase> databaseProvider,
      Provider<NotificationBackendApi> backendApiProvider,
      Provider<SessionData> sessionDataProvider,
      Provider<AppExecutors> appExecutorsProvider) {
    // The four get() calls run in argument order, database first. If one of them throws, the
    // providers after it are never resolved and the module method is not called.
    return proxyProvideNotificationRepository(
        databaseProvider.get(),
        backendApiProvider.get(),
        sessionDataProvider.get(),
        appExecutorsProvider.get());
  }
}
