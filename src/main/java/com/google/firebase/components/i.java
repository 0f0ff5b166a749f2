package com.google.firebase.components;

import com.google.firebase.inject.Provider;

final class i<T> implements Provider<T> {

  private volatile Object b = a;

  private volatile Provider<T> c;

  // Marks that no value has been created yet.
  private static final Object a = new Object();

  i(ComponentFactory<T> componentFactory, ComponentContainer componentContainer) {
    this.c = () -> componentFactory.create(componentContainer);
  }

  // Creates the value once, with double-checked locking.
  @Override // com.google.firebase.inject.Provider
  public final T get() {
    T t = (T) this.b;
    if (t == a) {
      synchronized (this) {
        t = (T) this.b;
        if (t == a) {
          t = this.c.get();
          this.b = t;
          this.c = null;
        }
      }
    }
    return t;
  }
}
