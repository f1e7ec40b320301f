/*
 * Base for callbacks: subclasses must handle error, and onFinish does nothing unless overridden.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;

public abstract class BaseCallback {
    public abstract void error(ACException e);

    public void onFinish() {}
}
