package com.obroto.iliferobot.base;

/**
 * Base of the presenters a BaseActivity can be typed with.
 */
public class BasePresenter {
}
