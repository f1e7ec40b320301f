/*
 * Fluent holder of query settings: an optional Criteria, a projection, a time window and a result
 * limit. Each setter returns this for chaining, and fields that are never set stay null or zero.
 */
package com.bradalin.service;

public class QueryOption {

    public static final int DEFAULT_LIMIT = 20;
    public static final int MAX_LIMIT = 1000;

    private String[] projection;
    private long startTime;
    private long endTime;
    private int limit;
    private Criteria criteria;

    public QueryOption() {
    }

    public QueryOption(Criteria criteria) {
        this.criteria = criteria;
    }

    public QueryOption projection(String[] projection) {
        this.projection = projection;
        return this;
    }

    public QueryOption startTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    public QueryOption endTime(long endTime) {
        this.endTime = endTime;
        return this;
    }

    /**
     * Values above 1000 are capped, and zero or negative values fall back to 20: 5000 gives 1000
     * and 0 gives 20. If this is never called, the limit stays 0.
     */
    public QueryOption limit(int limit) {
        this.limit = limit > 0 ? Math.min(limit, MAX_LIMIT) : DEFAULT_LIMIT;
        return this;
    }

    public Criteria getCriteria() {
        return criteria;
    }

    public String[] getProjection() {
        return projection;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getLimit() {
        return limit;
    }

}
