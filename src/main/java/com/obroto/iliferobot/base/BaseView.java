/*
 * Declares the one hook a view implements to attach its presenter.
 */
package com.obroto.iliferobot.base;

public interface BaseView {

    void attachPresenter();
}
