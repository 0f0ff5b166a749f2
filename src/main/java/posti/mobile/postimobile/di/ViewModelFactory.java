/*
 * Lets ViewModelProvider build view models through a map from view model class to Provider, which
 * the injector fills.
 */
package posti.mobile.postimobile.di;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Creates the view models of the component's map; a class without an entry is refused.
 */
public class ViewModelFactory implements ViewModelProvider.Factory {

    private final Map<Class<? extends ViewModel>, Provider<ViewModel>> creators;

    @Inject
    public ViewModelFactory(Map<Class<? extends ViewModel>, Provider<ViewModel>> creators) {
        this.creators = creators;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // The lookup uses the exact class, so a subclass of a mapped class finds no entry and is
        // refused below.
        Provider<ViewModel> creator = creators.get(modelClass);
        if (creator == null) {
            throw new IllegalArgumentException("Unknown view model class " + modelClass);
        }
        // The unchecked cast relies on each key's provider returning an instance of that key's
        // class. Because of erasure, a mismatched entry surfaces as a ClassCastException in the
        // caller.
        return (T) creator.get();
    }
}
