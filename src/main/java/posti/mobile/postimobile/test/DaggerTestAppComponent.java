/*
 * Implements TestAppComponent by wiring providers for the application, the in-memory notification
 * database, the backend API, session data, executors and the notification repository, and handing
 * them to two view models, the launcher activity and the messaging service. The constructor runs
 * initialize, which builds every provider in dependency order; most are wrapped in DoubleCheck, so
 * each resolves to one shared instance for the life of the component. inject(App) gives the app an
 * activity and a service dispatching injector. Each looks up a per-class subcomponent builder,
 * whose subcomponent then fills the activity's or service's fields from the shared providers.
 */
package posti.mobile.postimobile.test;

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
import posti.mobile.postimobile.di.NotificationModule_ContributeNotificationMessagingService;
import posti.mobile.postimobile.di.ViewModelFactory;
import posti.mobile.postimobile.di.ViewModelFactory_Factory;
import posti.mobile.postimobile.utils.AppExecutors;

public final class DaggerTestAppComponent implements TestAppComponent {
  private Provider<Application> applicationProvider;

  private Provider<NotificationRoomDatabase> notificationRoomDatabaseProvider;

  private Provider<NotificationBackendApi> notificationBackendApiProvider;

  private Provider<SessionData> sessionDataProvider;

  private Provider<AppExecutors> appExecutorsProvider;

  private Provider<NotificationRepository> notificationRepositoryProvider;

  /**
   * Unlike the providers above, the two view model factories are not wrapped in DoubleCheck, so
   * the component does no caching of view models.
   */
  private NotificationsViewModel_Factory notificationsViewModelFactory;

  private DeviceViewModel_Factory deviceViewModelFactory;

  /**
   * Maps each view model class to the factory that builds it; ViewModelFactory receives this map.
   */
  private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> viewModelProviderMap;

  private Provider<ViewModelFactory> viewModelFactoryProvider;

  /**
   * Its get returns a new MainLauncherActivityBuilder each time, so every activity injection
   * starts from an unseeded builder.
   */
  private Provider<TestAppModule_ContributeMainLauncherActivityInjector.MainLauncherActivitySubcomponent.Builder>
      mainLauncherActivityBuilderProvider;

  private Provider<NotificationModule_ContributeNotificationMessagingService
          .NotificationMessagingServiceSubcomponent.Builder>
      notificationServiceBuilderProvider;

  /**
   * All wiring happens during construction, so the component is ready to use as soon as build
   * returns.
   */
  private DaggerTestAppComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The builder takes no settings, so this behaves the same as builder().build().
   */
  public static TestAppComponent create() {
    return new Builder().build();
  }

  @SuppressWarnings("unchecked")
  private Map<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>
      activityInjectorFactories() {
    // This is a single-entry map keyed by MainLauncherActivity. The raw Provider cast lets the
    // subcomponent builder provider be stored where an AndroidInjector.Factory provider is
    // expected, which the generic types alone do not allow.
    return Collections
        .<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>
            singletonMap(
                MainLauncherActivity.class, (Provider) mainLauncherActivityBuilderProvider);
  }

  @SuppressWarnings("unchecked")
  private Map<Class<? extends Service>, Provider<AndroidInjector.Factory<? extends Service>>>
      serviceInjectorFactories() {
    // This map has the same single-entry shape as the activity map, keyed by
    // NotificationMessagingService.
    return Collections
        .<Class<? extends Service>, Provider<AndroidInjector.Factory<? extends Service>>>
            singletonMap(
                NotificationMessagingService.class, (Provider) notificationServiceBuilderProvider);
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // These two builder providers read no other field, so they can be set before the rest.
    this.mainLauncherActivityBuilderProvider =
        new Provider<TestAppModule_ContributeMainLauncherActivityInjector
            .MainLauncherActivitySubcomponent.Builder>() {
          @Override
          public TestAppModule_ContributeMainLauncherActivityInjector
              .MainLauncherActivitySubcomponent.Builder
              get() {
            return new MainLauncherActivityBuilder();
          }
        };
    this.notificationServiceBuilderProvider =
        new Provider<NotificationModule_ContributeNotificationMessagingService
            .NotificationMessagingServiceSubcomponent.Builder>() {
          @Override
          public NotificationModule_ContributeNotificationMessagingService
              .NotificationMessagingServiceSubcomponent.Builder
              get() {
            return new NotificationMessagingServiceBuilder();
          }
        };
    // From here on, order matters, because each create call captures the field values it is passed
    // at that moment. For example, the database provider has to come after applicationProvider is
    // set, or it would capture null and fail on its first get.
    this.applicationProvider = DoubleCheck.provider(TestAppModule_ProvideApplicationFactory.create());
    this.notificationRoomDatabaseProvider =
        DoubleCheck.provider(
            TestNotificationModule_ProvideNotificationRoomDatabaseFactory.create(applicationProvider));
    this.notificationBackendApiProvider =
        DoubleCheck.provider(TestNotificationModule_ProvideNotificationBackendApiFactory.create());
    this.sessionDataProvider =
        DoubleCheck.provider(TestNotificationModule_ProvideSessionDataFactory.create());
    this.appExecutorsProvider =
        DoubleCheck.provider(TestNotificationModule_ProvideAppExecutorsFactory.create());
    // The repository is built from the four cached providers. Because each of them is
    // DoubleCheck-wrapped, the repository and the messaging service end up holding the very same
    // database and executors instances.
    this.notificationRepositoryProvider =
        DoubleCheck.provider(
            TestNotificationModule_ProvideNotificationRepositoryFactory.create(
                notificationRoomDatabaseProvider,
                notificationBackendApiProvider,
                sessionDataProvider,
                appExecutorsProvider));
    this.notificationsViewModelFactory =
        NotificationsViewModel_Factory.create(applicationProvider, notificationRepositoryProvider);
    this.deviceViewModelFactory =
        DeviceViewModel_Factory.create(
            applicationProvider, notificationRepositoryProvider, sessionDataProvider);
    // Builds a provider of a two-entry map. The raw casts let the typed factories be stored as
    // Provider<ViewModel>.
    this.viewModelProviderMap =
        MapProviderFactory
            .<Class<? extends ViewModel>, ViewModel>builder(2)
            .put(NotificationsViewModel.class, (Provider) notificationsViewModelFactory)
            .put(DeviceViewModel.class, (Provider) deviceViewModelFactory)
            .build();
    // ViewModelFactory is cached, so every injected MainLauncherActivity receives the same factory
    // object.
    this.viewModelFactoryProvider =
        DoubleCheck.provider(ViewModelFactory_Factory.create(viewModelProviderMap));
  }

  @Override
  public void inject(App app) {
    injectApp(app);
  }

  @SuppressWarnings("unchecked")
  private App injectApp(App instance) {
    App_MembersInjector.injectDispatchingActivityInjector(instance, activityInjector());
    App_MembersInjector.injectDispatchingServiceInjector(instance, serviceInjector());
    return instance;
  }

  /**
   * A new dispatcher is created on every call. Only injectApp calls this, once per injected app.
   */
  private DispatchingAndroidInjector<Activity> activityInjector() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
        activityInjectorFactories());
  }

  private DispatchingAndroidInjector<Service> serviceInjector() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
        serviceInjectorFactories());
  }

  @Override
  public NotificationRepository notificationRepository() {
    // Returns the single cached repository, so repeated calls yield the same instance the service
    // receives.
    return notificationRepositoryProvider.get();
  }

  /**
   * Has no settings, and its private constructor means instances come only from builder() or
   * create().
   */
  public static final class Builder {
    private Builder() {}

    public TestAppComponent build() {
      return new DaggerTestAppComponent(this);
    }
  }

  /**
   * Holds the activity passed to seedInstance. build refuses to proceed until one has been seeded.
   */
  private final class MainLauncherActivityBuilder
      extends TestAppModule_ContributeMainLauncherActivityInjector.MainLauncherActivitySubcomponent
          .Builder {
    private MainLauncherActivity activity;

    @Override
    public TestAppModule_ContributeMainLauncherActivityInjector.MainLauncherActivitySubcomponent build() {
      // This catches a call to build without a prior seedInstance, for example a provider get()
      // followed directly by build().
      if (activity == null) {
        throw new IllegalStateException(MainLauncherActivity.class.getCanonicalName() + " must be set");
      }
      return new MainLauncherActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(MainLauncherActivity instance) {
      // A null activity fails here with a NullPointerException, instead of later inside build.
      this.activity = Preconditions.checkNotNull(instance);
    }
  }

  private final class MainLauncherActivitySubcomponentImpl
      implements TestAppModule_ContributeMainLauncherActivityInjector.MainLauncherActivitySubcomponent {
    /**
     * The builder is accepted but not read. Injection draws only on the enclosing component's
     * shared providers.
     */
    private MainLauncherActivitySubcomponentImpl(MainLauncherActivityBuilder builder) {}

    @Override
    public void inject(MainLauncherActivity arg0) {
      injectMainLauncherActivity(arg0);
    }

    private MainLauncherActivity injectMainLauncherActivity(MainLauncherActivity instance) {
      // The factory comes from the cached provider, so two launcher activities get the same
      // ViewModelFactory.
      MainLauncherActivity_MembersInjector.injectViewModelFactory(
          instance, viewModelFactoryProvider.get());
      return instance;
    }
  }

  private final class NotificationMessagingServiceBuilder
      extends NotificationModule_ContributeNotificationMessagingService
              .NotificationMessagingServiceSubcomponent.Builder {
    /**
     * Holds the service passed to seedInstance. It must be set before build.
     */
    private NotificationMessagingService service;

    @Override
    public NotificationModule_ContributeNotificationMessagingService
            .NotificationMessagingServiceSubcomponent build() {
      // This mirrors the activity builder: calling build without seedInstance throws instead of
      // building an unusable subcomponent.
      if (service == null) {
        throw new IllegalStateException(
            NotificationMessagingService.class.getCanonicalName() + " must be set");
      }
      return new NotificationMessagingServiceSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(NotificationMessagingService instance) {
      // A null service is rejected immediately with a NullPointerException.
      this.service = Preconditions.checkNotNull(instance);
    }
  }

  private final class NotificationMessagingServiceSubcomponentImpl
      implements NotificationModule_ContributeNotificationMessagingService
          .NotificationMessagingServiceSubcomponent {
    private NotificationMessagingServiceSubcomponentImpl(
        NotificationMessagingServiceBuilder builder) {}

    @Override
    public void inject(NotificationMessagingService arg0) {
      injectNotificationMessagingService(arg0);
    }

    private NotificationMessagingService injectNotificationMessagingService(
        NotificationMessagingService instance) {
      // All three values come from cached providers, so the repository injected next already wraps
      // this same database and executors.
      NotificationMessagingService_MembersInjector.injectNotificationRoomDatabase(
          instance, notificationRoomDatabaseProvider.get());
      NotificationMessagingService_MembersInjector.injectNotificationRepository(
          instance, notificationRepositoryProvider.get());
      NotificationMessagingService_MembersInjector.injectAppExecutors(
          instance, appExecutorsProvider.get());
      return instance;
    }
  }
}
