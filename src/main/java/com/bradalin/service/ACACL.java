package com.bradalin.service;

/**
 * Access rights of an uploaded file for users other than its owner.
 */
public class ACACL {
    private boolean publicRead;
    private boolean publicWrite;

    /**
     * Both rights stay false until set.
     */
    public ACACL() {
    }

    public void setPublicReadAccess(boolean allow) {
        this.publicRead = allow;
    }

    public void setPublicWriteAccess(boolean allow) {
        this.publicWrite = allow;
    }

    /**
     * The keys are "publicRead" and "publicWrite".
     */
    public ACObject toObject() {
        ACObject object = new ACObject();
        object.put("publicRead", publicRead);
        object.put("publicWrite", publicWrite);
        return object;
    }
}
