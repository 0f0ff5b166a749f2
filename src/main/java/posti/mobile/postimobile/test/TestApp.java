/*
 * Swaps in the test component at startup; component must be assigned before inject runs.
 */
package posti.mobile.postimobile.test;

import posti.mobile.postimobile.App;

public class TestApp extends App {
    @Override
    public void initComponent() {
        this.component = DaggerTestAppComponent.create();
        component.inject(this);
    }
}
