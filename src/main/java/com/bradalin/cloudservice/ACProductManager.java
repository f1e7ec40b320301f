/*
 * Fetches product definitions from the "zc-product" service. Each call builds an ACMsg with an
 * operation name and a context, sends it with sendReq, and decodes the raw payload JSON with Gson
 * into a small private holder class. Unlike the other managers, it does no login check before
 * sending.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACMsg;
import com.bradalin.service.ACProduct;
import com.bradalin.service.ACProductMgr;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

public class ACProductManager extends ACBaseManager implements ACProductMgr {
    public static final String TAG = "ACProductManager";

    ACProductManager() {
        super("zc-product", 1, false);
    }

    @Override
    public void fetchAllProducts(final PayloadCallback<List<ACProduct>> callback) {
        ACMsg sendMsg = new ACMsg();
        sendMsg.setName("getDomainProduct");
        // An empty context asks for every product in the domain, whereas fetchProduct passes the
        // product key as context.
        sendMsg.setContext("");
        sendReq(sendMsg, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                Gson gson = new Gson();
                AllProductResponse response = gson.fromJson(new String(resp.getPayload()), AllProductResponse.class);
                // Arrays.asList returns a fixed-size list backed by the parsed array, so callers
                // cannot add or remove items.
                callback.success(Arrays.asList(response.products));
            }
        });
    }

    @Override
    public void fetchProduct(String productKey, final PayloadCallback<ACProduct> callback) {
        ACMsg sendMsg = new ACMsg();
        sendMsg.setName("getProduct");
        sendMsg.setContext(productKey);
        sendReq(sendMsg, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                Gson gson = new Gson();
                ProductResponse response = gson.fromJson(new String(resp.getPayload()), ProductResponse.class);
                callback.success(response.product);
            }
        });
    }

    /**
     * Gson fills this by field name, so the payload must look like {"products":[...]}.
     * ProductResponse likewise expects {"product":{...}}.
     */
    private class AllProductResponse {
        private ACProduct[] products;
    }

    private class ProductResponse {
        private ACProduct product;
    }
}
