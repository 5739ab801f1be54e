/*
 * Contract for any object that can hand out the shared AppComponent.
 */
package com.jalrovik.flo.di;

public interface ComponentProvider {
    AppComponent getComponent();
}
