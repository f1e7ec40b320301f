package com.bradalin.service;

import java.util.Objects;

/**
 * A watch on the rows of a class that match primaryKey, for the operations in the opType bit set
 * (OPTYPE_*).
 */
public class ACPushTable {
    /**
     * Bit flags, combined with |, e.g. OPTYPE_CREATE | OPTYPE_DELETE = 9.
     */
    public static final int OPTYPE_CREATE = 1;
    public static final int OPTYPE_REPLACE = 2;
    public static final int OPTYPE_UPDATE = 4;
    public static final int OPTYPE_DELETE = 8;

    private String className;
    private ACObject primaryKey;
    private int opType;

    public ACPushTable(String className, ACObject primaryKey, int opType) {
        this.className = className;
        this.primaryKey = primaryKey;
        this.opType = opType;
    }

    public String getClassName() {
        return className;
    }

    public ACObject getPrimaryKey() {
        return primaryKey;
    }

    public int getOpType() {
        return opType;
    }

    /**
     * @return the names of the operations set in opType, joined by "|", e.g. "create|delete"
     */
    public static String getOpDescription(int opType) {
        // Index i names bit 1 << i, so this order has to match the OPTYPE_* values; higher bits
        // are ignored and 0 gives "".
        String[] names = {"create", "replace", "update", "delete"};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            if ((opType & (1 << i)) != 0) {
                sb.append(sb.length() > 0 ? "|" : "").append(names[i]);
            }
        }
        return sb.toString();
    }

    // Equal tables name the same class and primary key: an unwatch sends only these two, so it
    // ends the watch whatever its opType.
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ACPushTable)) {
            return false;
        }
        ACPushTable other = (ACPushTable) o;
        // Primary keys compare by their marshalled text, so the same fields put in another order
        // make unequal tables; two null keys are equal.
        return Objects.equals(className, other.className)
                && Objects.equals(String.valueOf(primaryKey), String.valueOf(other.primaryKey));
    }

    @Override
    public int hashCode() {
        // Hashes the same text equals compares, so equal tables share a hash.
        return Objects.hash(className, String.valueOf(primaryKey));
    }
}
