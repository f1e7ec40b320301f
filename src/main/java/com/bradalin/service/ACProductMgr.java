/*
 * Asynchronous product lookups, either all products or one by product key, each answered through a
 * PayloadCallback.
 */
package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;

import java.util.List;

public interface ACProductMgr {

    void fetchAllProducts(PayloadCallback<List<ACProduct>> callback);

    void fetchProduct(String productKey, PayloadCallback<ACProduct> callback);
}
