/*
 * Single-method predicate telling whether a given item matches.
 */
package com.branoro.iot.sdk;

public interface Matcher<T> {
    boolean matches(T item);
}
