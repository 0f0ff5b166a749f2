/*
 * Supplies SessionData by calling the static module method on every get and rejecting null.
 */
package posti.mobile.postimobile.test;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import posti.mobile.postimobile.components.notifications.util.SessionData;

public final class TestNotificationModule_ProvideSessionDataFactory
    implements Factory<SessionData> {
  /**
   * Holds no state, so create always returns this single instance.
   */
  private static final TestNotificationModule_ProvideSessionDataFactory INSTANCE =
      new TestNotificationModule_ProvideSessionDataFactory();

  public static TestNotificationModule_ProvideSessionDataFactory create() {
    return INSTANCE;
  }

  /**
   * Each call builds a new SessionDataMock; the values it returns are the same either way.
   */
  public static SessionData proxyProvideSessionData() {
    return Preconditions.checkNotNull(
        TestNotificationModule.provideSessionData(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public SessionData get() {
    return provideInstance();
  }

  public static SessionData provideInstance() {
    return proxyProvideSessionData();
  }
}
