/*
 * Supplies the Application by calling TestAppModule.provideApplication on each get and rejecting a
 * null result.
 */
package posti.mobile.postimobile.test;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TestAppModule_ProvideApplicationFactory implements Factory<Application> {
  /**
   * The factory is stateless, so create always hands out this one shared instance.
   */
  private static final TestAppModule_ProvideApplicationFactory INSTANCE =
      new TestAppModule_ProvideApplicationFactory();

  public static TestAppModule_ProvideApplicationFactory create() {
    return INSTANCE;
  }

  public static Application proxyProvideApplication() {
    // A null from TestApp.getContext(), for example before the app has set its context, throws
    // NullPointerException with this message.
    return Preconditions.checkNotNull(
        TestAppModule.provideApplication(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Application get() {
    return provideInstance();
  }

  public static Application provideInstance() {
    return proxyProvideApplication();
  }
}
