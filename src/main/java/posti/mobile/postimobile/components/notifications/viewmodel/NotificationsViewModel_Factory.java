/*
 * Dagger factory for NotificationsViewModel, holding providers for the application and the
 * repository.
 */
package posti.mobile.postimobile.components.notifications.viewmodel;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

import posti.mobile.postimobile.components.notifications.repository.NotificationRepository;

/**
 * Builds a new NotificationsViewModel on every get(), from the providers' current values.
 */
public final class NotificationsViewModel_Factory implements Factory<NotificationsViewModel> {
  /**
   * Kept as providers, so each get() reads their current values.
   */
  private final Provider<Application> applicationProvider;

  private final Provider<NotificationRepository> repositoryProvider;

  public NotificationsViewModel_Factory(
      Provider<Application> applicationProvider,
      Provider<NotificationRepository> repositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public NotificationsViewModel get() {
    return provideInstance(applicationProvider, repositoryProvider);
  }

  /**
   * Static build path used by get(); each call constructs a new view model, which subscribes to
   * the repository's LiveData in its constructor.
   */
  public static NotificationsViewModel provideInstance(
      Provider<Application> applicationProvider,
      Provider<NotificationRepository> repositoryProvider) {
    return new NotificationsViewModel(applicationProvider.get(), repositoryProvider.get());
  }

  /**
   * Static factory equivalent to the constructor.
   */
  public static NotificationsViewModel_Factory create(
      Provider<Application> applicationProvider,
      Provider<NotificationRepository> repositoryProvider) {
    return new NotificationsViewModel_Factory(applicationProvider, repositoryProvider);
  }
}
