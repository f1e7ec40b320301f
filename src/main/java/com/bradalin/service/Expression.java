/*
 * Static factories for field comparisons: each returns a Comparison built from the field name, a
 * fixed operation code and the value, so callers never pass the codes themselves.
 */
package com.bradalin.service;

public class Expression {

    public static Expression eq(String field, Object value) {
        return new Comparison(field, 1, value);
    }

    public static Expression gt(String field, Object value) {
        return new Comparison(field, 3, value);
    }

    public static Expression gte(String field, Object value) {
        return new Comparison(field, 4, value);
    }

    public static Expression lt(String field, Object value) {
        return new Comparison(field, 5, value);
    }

    public static Expression lte(String field, Object value) {
        return new Comparison(field, 6, value);
    }
}
