package com.bradalin.service;

/**
 * One filter term: field, operator code (see Expression) and value.
 */
public class Comparison extends Expression {
    public String key;
    /**
     * An Expression operator code; nothing here checks that it is a known one.
     */
    public int operator;
    public Object value;

    public Comparison(String key, int operator, Object value) {
        this.key = key;
        this.operator = operator;
        this.value = value;
    }
}
