/*
 * Builds the app's injection graph by wiring providers together: initialize creates every provider
 * once, in dependency order, when the component is constructed. The inject methods then hand
 * instances to App, MainLauncherActivity and NotificationMessagingService. Bindings wrapped in
 * DoubleCheck are created once per component, on the first get(). App receives dispatching
 * injectors that map an Activity or Service class to a subcomponent builder, and those
 * subcomponents read the outer component's providers, so they share its singletons.
 */
package posti.mobile.postimobile.di;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.arch.lifecycle.ViewModel;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

import posti.mobile.postimobile.App;
import posti.mobile.postimobile.App_MembersInjector;
import posti.mobile.postimobile.activities.MainLauncherActivity;
import posti.mobile.postimobile.activities.MainLauncherActivity_MembersInjector;
import posti.mobile.postimobile.components.notifications.database.NotificationRoomDatabase;
import posti.mobile.postimobile.components.notifications.network.NotificationBackendApi;
import posti.mobile.postimobile.components.notifications.repository.NotificationRepository;
import posti.mobile.postimobile.components.notifications.service.NotificationMessagingService;
import posti.mobile.postimobile.components.notifications.service.NotificationMessagingService_MembersInjector;
import posti.mobile.postimobile.components.notifications.util.SessionData;
import posti.mobile.postimobile.components.notifications.viewmodel.DeviceViewModel;
import posti.mobile.postimobile.components.notifications.viewmodel.DeviceViewModel_Factory;
import posti.mobile.postimobile.components.notifications.viewmodel.NotificationsViewModel;
import posti.mobile.postimobile.components.notifications.viewmodel.NotificationsViewModel_Factory;
import posti.mobile.postimobile.di.AppModule_ContributeMainLauncherActivityInjector.MainLauncherActivitySubcomponent;
import posti.mobile.postimobile.di.NotificationModule_ContributeNotificationMessagingService.NotificationMessagingServiceSubcomponent;
import posti.mobile.postimobile.utils.AppExecutors;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Returns a new builder on every get(), so each injected activity gets its own subcomponent.
   */
  private Provider<MainLauncherActivitySubcomponent.Builder>
      mainLauncherActivitySubcomponentBuilder;

  private Provider<NotificationMessagingServiceSubcomponent.Builder>
      notificationMessagingServiceSubcomponentBuilder;

  private Provider<Application> applicationProvider;

  private Provider<NotificationRoomDatabase> provideNotificationRoomDatabaseProvider;

  private Provider<NotificationBackendApi> provideNotificationBackendApiProvider;

  private Provider<SessionData> provideSessionDataProvider;

  private Provider<AppExecutors> provideAppExecutorsProvider;

  private Provider<NotificationRepository> provideNotificationRepositoryProvider;

  /**
   * Not wrapped in DoubleCheck, so whether view models are reused depends only on
   * NotificationsViewModel_Factory.
   */
  private NotificationsViewModel_Factory notificationsViewModelProvider;

  private DeviceViewModel_Factory deviceViewModelProvider;

  /**
   * Maps each view model class to its provider; ViewModelFactory reads this map.
   */
  private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>>
      mapOfClassOfAndProviderOfViewModelProvider;

  private Provider<ViewModelFactory> viewModelFactoryProvider;

  /**
   * Private; instances come from builder().build() or create().
   */
  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  public static AppComponent create() {
    return new Builder().build();
  }

  /**
   * Order matters: each provider is assigned before it is passed into another. The repository
   * provider, for example, needs the database, backend API, session data and executors fields
   * already set; reordering these lines would pass null providers.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
      this.mainLauncherActivitySubcomponentBuilder =
              new Provider<MainLauncherActivitySubcomponent.Builder>() {
                  @Override
                  public MainLauncherActivitySubcomponent.Builder get() {
                      return new MainLauncherActivitySubcomponentBuilder();
                  }
              };
      this.notificationMessagingServiceSubcomponentBuilder =
              new Provider<NotificationMessagingServiceSubcomponent.Builder>() {
                  @Override
                  public NotificationMessagingServiceSubcomponent.Builder get() {
                      return new NotificationMessagingServiceSubcomponentBuilder();
                  }
              };
      // DoubleCheck means App.getContext() is called at most once per component; the database and
      // both view model factories share this provider.
      this.applicationProvider = DoubleCheck.provider(AppModule_ProvideApplicationFactory.create());
      this.provideNotificationRoomDatabaseProvider = DoubleCheck.provider(NotificationModule_ProvideNotificationRoomDatabaseFactory.create(applicationProvider));
      this.provideNotificationBackendApiProvider = DoubleCheck.provider(NotificationModule_ProvideNotificationBackendApiFactory.create());
      this.provideSessionDataProvider = DoubleCheck.provider(NotificationModule_ProvideSessionDataFactory.create());
      this.provideAppExecutorsProvider = DoubleCheck.provider(NotificationModule_ProvideAppExecutorsFactory.create());
      this.provideNotificationRepositoryProvider = DoubleCheck.provider(NotificationModule_ProvideNotificationRepositoryFactory.create(provideNotificationRoomDatabaseProvider, provideNotificationBackendApiProvider, provideSessionDataProvider, provideAppExecutorsProvider));
      this.notificationsViewModelProvider =
              NotificationsViewModel_Factory.create(
                      applicationProvider, provideNotificationRepositoryProvider);
      this.deviceViewModelProvider =
              DeviceViewModel_Factory.create(
                      applicationProvider,
                      provideNotificationRepositoryProvider,
                      provideSessionDataProvider);
      // The builder is sized for the two entries added; the raw Provider casts let factories of
      // concrete view models fill a map of Provider<ViewModel>.
      this.mapOfClassOfAndProviderOfViewModelProvider =
              MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(2)
                      .put(NotificationsViewModel.class, (Provider) notificationsViewModelProvider)
                      .put(DeviceViewModel.class, (Provider) deviceViewModelProvider)
                      .build();
      // One ViewModelFactory per component, which every MainLauncherActivity injection reuses.
      this.viewModelFactoryProvider =
              DoubleCheck.provider(
                      ViewModelFactory_Factory.create(
                              mapOfClassOfAndProviderOfViewModelProvider));
  }

  /**
   * Only MainLauncherActivity is mapped, so the activity dispatching injector has a factory for
   * that class alone.
   */
  private Map<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>
      getMapOfClassOfAndProviderOfFactoryOf() {
    return Collections
        .<Class<? extends Activity>,
            Provider<AndroidInjector.Factory<? extends Activity>>>
                singletonMap(MainLauncherActivity.class, (Provider) mainLauncherActivitySubcomponentBuilder);
  }

  /**
   * Builds a new dispatching injector on each call; injectApp calls it once per App injection.
   */
  private DispatchingAndroidInjector<Activity> getDispatchingAndroidInjectorOfActivity() {
    return DispatchingAndroidInjector_Factory.<Activity>newDispatchingAndroidInjector(
        getMapOfClassOfAndProviderOfFactoryOf());
  }

  /**
   * Service counterpart of the activity map, with NotificationMessagingService as its only entry.
   */
  private Map<Class<? extends Service>, Provider<AndroidInjector.Factory<? extends Service>>>
      getMapOfClassOfAndProviderOfFactoryOf2() {
    return Collections
        .<Class<? extends Service>,
            Provider<AndroidInjector.Factory<? extends Service>>>
                singletonMap(
                    NotificationMessagingService.class,
                    (Provider) notificationMessagingServiceSubcomponentBuilder);
  }

  private DispatchingAndroidInjector<Service> getDispatchingAndroidInjectorOfService() {
    return DispatchingAndroidInjector_Factory.<Service>newDispatchingAndroidInjector(
        getMapOfClassOfAndProviderOfFactoryOf2());
  }

  /**
   * App receives only the two dispatching injectors; activities and services are then injected
   * through them by class.
   */
  private App injectApp(App instance) {
    App_MembersInjector.injectDispatchingActivityInjector(
        instance, getDispatchingAndroidInjectorOfActivity());
    App_MembersInjector.injectDispatchingServiceInjector(
        instance, getDispatchingAndroidInjectorOfService());
    return instance;
  }

  @Override
  public NotificationRepository notificationRepository() {
    // Returns the one repository shared with the service and the view models; the first call also
    // builds the database it depends on.
    return provideNotificationRepositoryProvider.get();
  }

  @Override
  public void inject(App app) {
    injectApp(app);
  }

  public static final class Builder {
    private Builder() {}

    public AppComponent build() {
      return new DaggerAppComponent(this);
    }
  }

  private final class MainLauncherActivitySubcomponentBuilder
      extends MainLauncherActivitySubcomponent.Builder {
    private MainLauncherActivity seedInstance;

    @Override
    public MainLauncherActivitySubcomponent build() {
      // build() throws IllegalStateException unless seedInstance was first given a non-null
      // activity.
      if (seedInstance == null) {
        throw new IllegalStateException(MainLauncherActivity.class.getCanonicalName()
            + " must be set");
      }
      return new MainLauncherActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(MainLauncherActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  private final class NotificationMessagingServiceSubcomponentBuilder
      extends NotificationMessagingServiceSubcomponent.Builder {
    private NotificationMessagingService seedInstance;

    @Override
    public NotificationMessagingServiceSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(NotificationMessagingService.class.getCanonicalName()
            + " must be set");
      }
      return new NotificationMessagingServiceSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(NotificationMessagingService instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  private final class MainLauncherActivitySubcomponentImpl
      implements MainLauncherActivitySubcomponent {
    private MainLauncherActivitySubcomponentImpl(MainLauncherActivitySubcomponentBuilder builder) {
    }

      @Override
      public void inject(MainLauncherActivity arg0) {
          injectMainLauncherActivity(arg0);
      }

      /**
       * The activity receives only the shared ViewModelFactory.
       */
      private MainLauncherActivity injectMainLauncherActivity(MainLauncherActivity instance) {
          MainLauncherActivity_MembersInjector.injectViewModelFactory(
                  instance, viewModelFactoryProvider.get());
          return instance;
      }
  }

  private final class NotificationMessagingServiceSubcomponentImpl
      implements NotificationMessagingServiceSubcomponent {
    private NotificationMessagingServiceSubcomponentImpl(
                NotificationMessagingServiceSubcomponentBuilder builder) {}

      @Override
      public void inject(NotificationMessagingService arg0) {
          injectNotificationMessagingService(arg0);
      }

      /**
       * The service receives the same singleton database, repository and executors as the rest of
       * the graph.
       */
      private NotificationMessagingService injectNotificationMessagingService(NotificationMessagingService instance) {
          NotificationMessagingService_MembersInjector.injectNotificationRoomDatabase(
                  instance, provideNotificationRoomDatabaseProvider.get());
          NotificationMessagingService_MembersInjector.injectNotificationRepository(
                  instance, provideNotificationRepositoryProvider.get());
          NotificationMessagingService_MembersInjector.injectAppExecutors(
                  instance, provideAppExecutorsProvider.get());
          return instance;}
  }
}
