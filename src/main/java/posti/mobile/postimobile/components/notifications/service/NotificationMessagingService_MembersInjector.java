/*
 * Dagger members injector for NotificationMessagingService. It holds one provider per injected
 * field, and injectMembers takes a value from each provider and assigns it. The static inject
 * methods set one field each and can also be called on their own.
 */
package posti.mobile.postimobile.components.notifications.service;

import dagger.MembersInjector;

import javax.inject.Provider;

import posti.mobile.postimobile.components.notifications.database.NotificationRoomDatabase;
import posti.mobile.postimobile.components.notifications.repository.NotificationRepository;
import posti.mobile.postimobile.utils.AppExecutors;

/**
 * Sets the service's injected fields by direct assignment, so those fields must stay non-private.
 */
public final class NotificationMessagingService_MembersInjector
    implements MembersInjector<NotificationMessagingService> {
  /**
   * Providers, not values, are stored, so each injectMembers call asks them again; whether that
   * returns a shared instance depends on the binding.
   */
  private final Provider<NotificationRoomDatabase> notificationRoomDatabaseProvider;

  private final Provider<NotificationRepository> notificationRepositoryProvider;

  private final Provider<AppExecutors> appExecutorsProvider;

  public NotificationMessagingService_MembersInjector(
      Provider<NotificationRoomDatabase> notificationRoomDatabaseProvider,
      Provider<NotificationRepository> notificationRepositoryProvider,
      Provider<AppExecutors> appExecutorsProvider) {
    this.notificationRoomDatabaseProvider = notificationRoomDatabaseProvider;
    this.notificationRepositoryProvider = notificationRepositoryProvider;
    this.appExecutorsProvider = appExecutorsProvider;
  }

  /**
   * Static factory equivalent to the constructor.
   */
  public static MembersInjector<NotificationMessagingService> create(
      Provider<NotificationRoomDatabase> notificationRoomDatabaseProvider,
      Provider<NotificationRepository> notificationRepositoryProvider,
      Provider<AppExecutors> appExecutorsProvider) {
    return new NotificationMessagingService_MembersInjector(
        notificationRoomDatabaseProvider, notificationRepositoryProvider, appExecutorsProvider);
  }

  @Override
  public void injectMembers(NotificationMessagingService instance) {
    // The order of these assignments does not matter to the service, which reads the fields only
    // in its callbacks, after injection has finished.
    injectNotificationRoomDatabase(instance, notificationRoomDatabaseProvider.get());
    injectNotificationRepository(instance, notificationRepositoryProvider.get());
    injectAppExecutors(instance, appExecutorsProvider.get());
  }

  public static void injectNotificationRoomDatabase(
      NotificationMessagingService instance, NotificationRoomDatabase notificationRoomDatabase) {
    instance.notificationRoomDatabase = notificationRoomDatabase;
  }

  public static void injectNotificationRepository(
      NotificationMessagingService instance, NotificationRepository notificationRepository) {
    instance.notificationRepository = notificationRepository;
  }

  public static void injectAppExecutors(
      NotificationMessagingService instance, AppExecutors appExecutors) {
    instance.appExecutors = appExecutors;
  }
}
