/*
 * Collects Expression objects in the order they are added through chained andWhere calls;
 * duplicates and nulls are kept as given.
 */
package com.bradalin.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Criteria {

    private List<Expression> expressions;

    private Criteria() {
        expressions = new ArrayList<>();
    }

    public static Criteria create() {
        return new Criteria();
    }


    public Criteria andWhere(Expression expression) {
        expressions.add(expression);
        return this;
    }

    /**
     * The view is read-only but live, so later andWhere calls show through it.
     */
    public List<Expression> getExpressions() {
        return Collections.unmodifiableList(expressions);
    }
}
