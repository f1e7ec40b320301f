/*
 * Gathers one feedback submission. It holds sub-domain and type strings, free key-value fields in
 * an ACObject, and raw pictures grouped under keys together with a running count.
 */
package com.bradalin.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提交反馈信息.
 * <pre>
 *     <code>
 *          ACFeedback feedback = new ACFeedback();
 *          feedback.setSubDomain(subDomain);
 *          feedback.setType(feedbackType);
 *          feedback.addFeedback(key, value);
 *          byte[] pic = new byte[]{};
 *          feedback.addFeedbackPicture(picId, pic);
 *          AC.feedbackMgr().submitFeedback(feedback, callback);
 *     </code>
 * </pre>
 *
 */

public class ACFeedback {
    protected String subDomain;
    protected String type;
    private Map<String, List<byte[]>> pictureMap = new HashMap<>();
    /**
     * Counts byte pictures across all keys. For example, two pictures under "a" and one under "b"
     * give 3, while the map holds 2 keys.
     */
    private int pictureNum = 0;
    private ACObject extend = new ACObject();

    public String getSubDomain() {
        return subDomain;
    }

    public void setSubDomain(String subDomain) {
        this.subDomain = subDomain;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ACObject getExtend() {
        return extend;
    }

    public Map<String, List<byte[]>> getPictureMap() {
        return pictureMap;
    }

    public void addFeedback(String key, Object value) {
        extend.put(key, value);
    }

    public void addFeedbackPicture(String key, byte[] pic) {
        pictureNum++;

        List<byte[]> value;
        // The first picture for a key creates that key's list and later ones append, so a repeated
        // key keeps every picture in insertion order.
        if (pictureMap.containsKey(key)) {
            value = pictureMap.get(key);
        } else {
            value = new ArrayList<>();
            pictureMap.put(key, value);
        }

        value.add(pic);
    }

    public int getPictureNum() {
        return pictureNum;
    }

    /**
     * Stores the URL in extend with add rather than in pictureMap, so getPictureNum does not count
     * it.
     */
    public void addFeedbackPicture(String pictureId, String pictueUrl) {

        extend.add(pictureId,pictueUrl);

    }
}
