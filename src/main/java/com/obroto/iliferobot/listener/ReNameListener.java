/*
 * Rename callback: onSuccess when done, onError with the cloud failure.
 */
package com.obroto.iliferobot.listener;

import com.bradalin.service.ACException;

public interface ReNameListener {

    void onSuccess();

    void onError(ACException error);
}
