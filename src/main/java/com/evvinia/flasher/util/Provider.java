/*
 * Generic supplier contract: a single method, provide(), returns a value of type T.
 */
package com.evvinia.flasher.util;

public interface Provider<T> {

    T provide();
}
