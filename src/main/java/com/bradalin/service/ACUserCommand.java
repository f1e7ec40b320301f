package com.bradalin.service;

/**
 * A call of a user service: the request's name is the method and its fields are the params.
 * A null subDomain is left out.
 */
public class ACUserCommand {
    private String subDomain;
    private String serviceName;
    private ACMsg req;

    /**
     * Stores the three values as given; req is kept by reference, so changing it later changes
     * this command.
     */
    public ACUserCommand(String subDomain, String serviceName, ACMsg req) {
        this.subDomain = subDomain;
        this.serviceName = serviceName;
        this.req = req;
    }

    public String getSubDomain() {
        return subDomain;
    }

    public String getServiceName() {
        return serviceName;
    }

    public ACMsg getReq() {
        return req;
    }
}
