package com.sdk.callback;

/**
 * Callback handed to a config loader; the type is the result it is meant for.
 */
public interface ResultCallback<T> {
}
