/*
 * Supplies NotificationBackendApi by calling the static module method on every get and rejecting
 * null.
 */
package posti.mobile.postimobile.test;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import posti.mobile.postimobile.components.notifications.network.NotificationBackendApi;

public final class TestNotificationModule_ProvideNotificationBackendApiFactory
    implements Factory<NotificationBackendApi> {
  /**
   * Holds no state, so create returns this single instance every time.
   */
  private static final TestNotificationModule_ProvideNotificationBackendApiFactory INSTANCE =
      new TestNotificationModule_ProvideNotificationBackendApiFactory();

  public static TestNotificationModule_ProvideNotificationBackendApiFactory create() {
    return INSTANCE;
  }

  /**
   * A new NotificationBackendApiImpl is built on each call. Callers that need one shared instance
   * must cache it, as the component does with DoubleCheck.
   */
  public static NotificationBackendApi proxyProvideNotificationBackendApi() {
    return Preconditions.checkNotNull(
        TestNotificationModule.provideNotificationBackendApi(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public NotificationBackendApi get() {
    return provideInstance();
  }

  public static NotificationBackendApi provideInstance() {
    return proxyProvideNotificationBackendApi();
  }
}
