/*
 * A singleton-scoped component built from the Android injection module and the test app module,
 * exposing AppComponent's entry points.
 */
package posti.mobile.postimobile.test;

import dagger.Component;
import dagger.android.AndroidInjectionModule;

import javax.inject.Singleton;

import posti.mobile.postimobile.di.AppComponent;

@Singleton
@Component(modules = {
        AndroidInjectionModule.class,
        TestAppModule.class
})
public interface TestAppComponent extends AppComponent {

}
