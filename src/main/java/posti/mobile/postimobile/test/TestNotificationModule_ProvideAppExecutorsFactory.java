/*
 * Supplies AppExecutors by calling the static module method on every get and checking the result
 * for null.
 */
package posti.mobile.postimobile.test;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import posti.mobile.postimobile.utils.AppExecutors;

public final class TestNotificationModule_ProvideAppExecutorsFactory
    implements Factory<AppExecutors> {
  /**
   * Holds no state, so one shared instance serves every create call.
   */
  private static final TestNotificationModule_ProvideAppExecutorsFactory INSTANCE =
      new TestNotificationModule_ProvideAppExecutorsFactory();

  public static TestNotificationModule_ProvideAppExecutorsFactory create() {
    return INSTANCE;
  }

  /**
   * Each call builds a new AppExecutorsImpl. Only wrapping this factory, as DoubleCheck does in
   * the component, makes the result shared.
   */
  public static AppExecutors proxyProvideAppExecutors() {
    return Preconditions.checkNotNull(
        TestNotificationModule.provideAppExecutors(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public AppExecutors get() {
    return provideInstance();
  }

  public static AppExecutors provideInstance() {
    return proxyProvideAppExecutors();
  }
}
