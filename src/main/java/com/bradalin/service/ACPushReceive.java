package com.bradalin.service;

/**
 * A pushed change of a watched class: the operation and the row data.
 */
public class ACPushReceive {
    private String className;
    /**
     * ACPushTable.getOpDescription gives a readable name for it, e.g. 4 gives "update".
     */
    private int opType;
    private ACObject data;

    public ACPushReceive(String className, int opType, ACObject data) {
        this.className = className;
        this.opType = opType;
        this.data = data;
    }

    public String getClassName() {
        return className;
    }

    public int getOpType() {
        return opType;
    }

    public ACObject getData() {
        return data;
    }
}
