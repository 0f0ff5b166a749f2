/*
 * Fills MainLauncherActivity's viewModelFactory field from a Provider, fetching a fresh value from
 * it on each injectMembers call.
 */
package posti.mobile.postimobile.activities;

import android.arch.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainLauncherActivity_MembersInjector implements MembersInjector<MainLauncherActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public MainLauncherActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<MainLauncherActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new MainLauncherActivity_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(MainLauncherActivity instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(MainLauncherActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    // Assigns the field directly, which is why the field must not be private.
    instance.viewModelFactory = viewModelFactory;
  }
}
