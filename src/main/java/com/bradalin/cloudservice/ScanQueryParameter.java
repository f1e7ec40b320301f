/*
 * Builds the scanParam object for a data-store scan from a row id and a QueryOption, then stores
 * it under "scanParam" in the parameter map. Criteria become filter groups, the projection becomes
 * a select list, and start and end times become boundary keys. Results are always ordered by
 * timestamp, newest first, and limited by the option's limit.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACObject;
import com.bradalin.service.Comparison;
import com.bradalin.service.Expression;
import com.bradalin.service.QueryOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class ScanQueryParameter extends DStoreQueryParameter {

    public static final int ORDER_ASC = 1;
    public static final int ORDER_DESC = 2;

    private ACObject scanParam;

    ScanQueryParameter(long id, QueryOption option) {
        super(1, 2);
        scanParam = new ACObject();
        putKeys(scanParam, "id", id);

        if (option.getCriteria() != null) {
            List<Expression> exps = option.getCriteria().getExpressions();
            List<ACObject> filters = new ArrayList<>();

            for (Expression exp : exps) {
                // The cast expects every criteria expression to be a Comparison; any other
                // Expression type throws ClassCastException.
                Comparison comparison = (Comparison) exp;
                ACObject filterObj = new ACObject();
                filterObj.put("key", comparison.key);
                filterObj.put("operator", comparison.operator);
                filterObj.put("value", comparison.value);

                List<ACObject> list = new ArrayList<>();
                list.add(filterObj);

                // Each comparison gets its own group with connector 1 holding a one-element filter
                // list, so three comparisons yield three groups.
                ACObject group = new ACObject();
                group.put("connector", 1);
                group.put("filter", list);

                filters.add(group);
            }
            scanParam.put("filters", filters);
        }

        String[] projection = option.getProjection();
        if (projection != null && projection.length > 0) {
            List<String> columns = new ArrayList<>(Arrays.asList(projection));
            // timestamp is always appended to a non-empty projection, so selecting ["temp"] sends
            // ["temp", "timestamp"].
            columns.add("timestamp");
            scanParam.put("select", columns);
        } else {
            scanParam.delete("select");
        }
        // A start or end time of zero or less counts as unset and adds no boundary key.
        if (option.getStartTime() > 0) {
            scanParam.put("startKeys", new TimeKey(option.getStartTime()));
        }
        if (option.getEndTime() > 0) {
            scanParam.put("endKeys", new TimeKey(option.getEndTime()));
        }
        List<Order> orderList = new ArrayList<>();
        orderList.add(new Order("timestamp", ORDER_DESC));
        scanParam.put("orderBy", orderList);
        scanParam.put("limit", option.getLimit());
        put("scanParam", scanParam);
    }

    static class Order extends ACObject {
        private Order(String key, int order) {
            put("key", key);
            put("order", order);
        }
    }

    /**
     * A boundary key holding a timestamp, with _border set to 1.
     */
    static class TimeKey extends ACObject {
        private TimeKey(long timestamp) {
            put("_border", 1);
            put("timestamp", timestamp);
        }
    }
}
