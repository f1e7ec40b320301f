package com.bradalin.service;

/**
 * A product of the domain, filled by Gson from the product service's JSON.
 */
public class ACProduct {
    /**
     * Gson fills these by reflection and there are no setters, so each field name has to match its
     * JSON key.
     */
    private String productKey;
    private String name;
    private String subDomain;
    private long subDomainId;
    private String model;

    public String getProductKey() {
        return productKey;
    }

    public String getName() {
        return name;
    }

    public String getSubDomain() {
        return subDomain;
    }

    public long getSubDomainId() {
        return subDomainId;
    }

    public String getModel() {
        return model;
    }
}
