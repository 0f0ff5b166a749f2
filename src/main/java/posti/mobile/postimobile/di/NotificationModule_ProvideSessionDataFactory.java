/*
 * Dagger factory for SessionData that needs no inputs. get() and provideInstance both lead to
 * proxyProvideSessionData, which calls NotificationModule.provideSessionData and rejects a null
 * result.
 */
package posti.mobile.postimobile.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import posti.mobile.postimobile.components.notifications.util.SessionData;

/**
 * Stateless, so one shared INSTANCE serves every caller; each get() builds a new SessionDataImpl
 * and the component's DoubleCheck wrapper keeps one.
 */
public final class NotificationModule_ProvideSessionDataFactory implements Factory<SessionData> {
  /**
   * Created once when the class loads; create() always returns this same object.
   */
  private static final NotificationModule_ProvideSessionDataFactory INSTANCE =
      new NotificationModule_ProvideSessionDataFactory();

  public static NotificationModule_ProvideSessionDataFactory create() {
    return INSTANCE;
  }

  public static SessionData proxyProvideSessionData() {
    // Throws a NullPointerException with this message if the module method returns null.
    return Preconditions.checkNotNull(
        NotificationModule.provideSessionData(),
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
