/*
 * Submits user feedback after its pictures are uploaded. Each picture in the feedback's map goes
 * through the file manager, and its download URL is fetched and recorded on the feedback. When all
 * uploads succeed, a submitFeedback message carrying the type and extend values is sent; the first
 * failure goes to the caller instead. A lock-guarded counter and flag merge the parallel upload
 * callbacks into a single outcome.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;
import com.bradalin.service.ACFeedback;
import com.bradalin.service.ACFeedbackMgr;
import com.bradalin.service.ACFileInfo;
import com.bradalin.service.ACMsg;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ACFeedbackManager extends ACBaseManager implements ACFeedbackMgr {
    /**
     * Guards uploadNum and isFail, which the per-picture callbacks update from whichever thread
     * finishes each upload.
     */
    private final Object lock = new Object();
    /**
     * Number of pictures uploaded so far in the current submission; uploadFile resets it to 0.
     */
    int uploadNum = 0;
    /**
     * Set by the first failed upload so that later callbacks report nothing.
     */
    boolean isFail;

    public ACFeedbackManager() {
        super("zc-feedback", 1, false);
    }

    @Override
    public void submitFeedback(final ACFeedback feedback, final VoidCallback callback) {

        // Checked before any upload starts, so a logged-out user gets NO_LOGIN and no file is
        // sent.
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        //upload images
        uploadFile(feedback, new VoidCallback() {
            @Override
            public void success() {
                //set feedback
                ACMsg feedbackMsg = ACMsg.getACMsg(feedback.getSubDomain());
                feedbackMsg.setName("submitFeedback");
                // The type is sent only when it is non-null.
                if (feedback.getType() != null) {
                    feedbackMsg.put("type", feedback.getType());
                }
                feedbackMsg.put("extend", feedback.getExtend());
                sendReq(feedbackMsg, callback);
            }

            @Override
            public void error(ACException error) {
                callback.error(error);
            }
        });

    }

    /**
     * Starts one upload per picture across all keys and reports once: success when the success
     * count reaches feedback.getPictureNum(), or error on the first failure.
     */
    private void uploadFile(final ACFeedback feedback, final VoidCallback callback) {

        Map<String, List<byte[]>> pictureMap = feedback.getPictureMap();
        isFail = false;
        uploadNum = 0;
        // A map with no keys has nothing to upload, so success is reported at once and the
        // feedback message goes out.
        if (pictureMap.keySet().size() == 0) {
            callback.success();
            return;
        }
        for (String key : pictureMap.keySet()) {
            for (byte[] value : pictureMap.get(key)) {
                uploadFile(feedback, key, value, new VoidCallback() {
                    @Override
                    public void success() {
                        synchronized (lock) {
                            uploadNum++;
                            //only run once
                            if (!isFail && uploadNum == feedback.getPictureNum()) {
                                callback.success();
                            }
                        }
                    }

                    @Override
                    public void error(ACException e) {
                        synchronized (lock) {
                            //only run once
                            if (!isFail) {
                                isFail = true;
                                callback.error(e);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Uploads one picture under a random UUID name in the "feedback" bucket. It then requests the
     * picture's download URL with expire time 0 and stores that URL on the feedback under the same
     * key, so the submitted message can refer to it.
     */
    private void uploadFile(final ACFeedback feedback, final String key, final byte[] data, final VoidCallback callback) {
        final ACFileInfo fileInfo = new ACFileInfo(true, "feedback", UUID.randomUUID().toString());
        fileInfo.setData(data);
        AC.fileMgr().uploadFile(fileInfo, null, new VoidCallback() {
            @Override
            public void success() {
                AC.fileMgr().getDownloadUrl(fileInfo, 0, new PayloadCallback<String>() {
                    @Override
                    public void success(String downloadUrl) {
                        feedback.addFeedbackPicture(key, downloadUrl);
                        callback.success();
                    }

                    @Override
                    public void error(ACException error) {
                        callback.error(error);
                    }
                });
            }

            @Override
            public void error(ACException error) {
                callback.error(error);
            }
        });
    }
}
