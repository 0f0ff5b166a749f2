/*
 * Dagger factory for DeviceViewModel: it keeps providers for the application, the repository and
 * the session data, and builds the view model from their values.
 */
package posti.mobile.postimobile.components.notifications.viewmodel;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

import posti.mobile.postimobile.components.notifications.repository.NotificationRepository;
import posti.mobile.postimobile.components.notifications.util.SessionData;

/**
 * Builds a new DeviceViewModel on every get(), from the providers' current values.
 */
public final class DeviceViewModel_Factory implements Factory<DeviceViewModel> {
  /**
   * Providers are stored, not their values, so each get() asks them again and builds a fresh view
   * model.
   */
  private final Provider<Application> applicationProvider;

  private final Provider<NotificationRepository> repositoryProvider;

  private final Provider<SessionData> sessionDataProvider;

  public DeviceViewModel_Factory(
      Provider<Application> applicationProvider,
      Provider<NotificationRepository> repositoryProvider,
      Provider<SessionData> sessionDataProvider) {
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
    this.sessionDataProvider = sessionDataProvider;
  }

  @Override
  public DeviceViewModel get() {
    return provideInstance(applicationProvider, repositoryProvider, sessionDataProvider);
  }

  /**
   * Static build path used by get(); the values are passed in constructor order: application,
   * repository, session data.
   */
  public static DeviceViewModel provideInstance(
      Provider<Application> applicationProvider,
      Provider<NotificationRepository> repositoryProvider,
      Provider<SessionData> sessionDataProvider) {
    return new DeviceViewModel(
        applicationProvider.get(), repositoryProvider.get(), sessionDataProvider.get());
  }

  /**
   * Static factory equivalent to the constructor, taking the same three providers.
   */
  public static DeviceViewModel_Factory create(
      Provider<Application> applicationProvider,
      Provider<NotificationRepository> repositoryProvider,
      Provider<SessionData> sessionDataProvider) {
    return new DeviceViewModel_Factory(applicationProvider, repositoryProvider, sessionDataProvider);
  }
}
