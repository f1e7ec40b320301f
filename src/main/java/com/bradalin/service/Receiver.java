package com.bradalin.service;

/**
 * Callback that takes one pushed value of type T.
 */
public interface Receiver<T> {

    void onReceive(T data);
}
