/*
 * Moves files between the app and blob storage. An upload first sends an uploadFileInfo request,
 * and the reply names a store type. The bytes then go either through the Qiniu upload manager
 * using the returned token, or as an HTTP PUT to the returned URL. Downloads are HTTP GETs into
 * memory or into a file, optionally checked against a CRC-16. Requests are tagged with their URL
 * or their bucket/name key so cancelDownload and cancelUpload can stop them. Progress is reported
 * as a percentage rounded to two decimals.
 */
package com.bradalin.cloudservice;

import android.os.Handler;

import com.bradalin.service.ACException;
import com.bradalin.service.ACFileInfo;
import com.bradalin.service.ACFileMgr;
import com.bradalin.service.ACMsg;
import com.bradalin.utils.Crc16Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class ACFileManager extends ACBaseManager implements ACFileMgr {

    /**
     * Created by the first download or PUT upload and then shared by all of them, including its
     * default headers.
     */
    AsyncHttpClient client;
    /**
     * Created by the first Qiniu upload and reused afterwards.
     */
    UploadManager uploadManager;
    /**
     * Keyed by "bucket/name"; a true value makes the matching Qiniu upload's cancellation signal
     * report cancelled.
     */
    Map<String, Boolean> uploadCancelledMap = new HashMap<>();
    /**
     * Keyed by download URL. It is set true when a download starts and false when the CRC check
     * fails, so onSuccess skips reporting success after the error has been sent.
     */
    Map<String, Boolean> isCrcSuccess = new HashMap<>();
    /**
     * Bound to the looper of the thread that constructs the manager; Qiniu progress and results
     * are posted through it so they reach the caller on that thread.
     */
    Handler handler = new Handler();

    ACFileManager() {
        super("zc-blobstore", 1, false);
    }

    /**
     * Asks the service for a URL for the file's bucket and name, sending expireTime unchanged, and
     * passes the reply's downloadUrl to the callback.
     */
    @Override
    public void getDownloadUrl(final ACFileInfo fileInfo, final long expireTime, final PayloadCallback<String> callback) {

        ACMsg req = ACMsg.getACMsg("");
        req.setName("getDownloadUrl");
        req.put("bucket", fileInfo.getBucket());
        req.put("name", fileInfo.getFilename());
        req.put("expireTime", expireTime);

        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg res) {
                String downloadUrl = res.getString("downloadUrl");
                callback.success(downloadUrl);
            }
        });
    }

    /**
     * Downloads into memory. The body's CRC-16 is compared with crc only when crc is positive, so
     * crc 0 skips the check; on a mismatch the error is reported and success is held back.
     */
    @Override
    public void downloadFile(final String url, final int crc, final ProgressCallback progressCallback, final PayloadCallback<byte[]> callback) {
        if (client == null) {
            client = new AsyncHttpClient();
        }
        isCrcSuccess.put(url, true);
        client.get(AC.context, url, new AsyncHttpResponseHandler() {
            // Tagging the request with its URL lets cancelDownload(url) find it.
            @Override
            public Object getTag() {
                return url;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A null body is checked with length 0.
                onCrcMessage(Crc16Util.GetCrc16(responseBody, responseBody == null ? 0 : responseBody.length));
                if (isCrcSuccess.get(url))
                    callback.success(responseBody);
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                if (progressCallback != null) {
                    // Percent done is bytesWritten * 100 / totalSize, so 512 of 2048 bytes gives
                    // 25.0.
                    double progress = bytesWritten * 100f / totalSize;
                    progressCallback.progress(getProgress(progress));
                }
            }


            public void onCrcMessage(int crcCode) {
                if (crc > 0 && crc != crcCode) {
                    callback.error(new ACException(ACException.CHECK_CRC_FAILURE, "check crc failed"));
                    isCrcSuccess.put(url, false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                callback.error(new ACException(statusCode, error));
            }
        });
    }

    /**
     * Rounds to two decimals by formatting with a US-locale pattern, which uses a dot separator,
     * and then parsing the text back. For example, 33.3333 gives "33.33" and then 33.33.
     * DecimalFormat rounds half-even by default, so 0.125 gives 0.12.
     */
    public static Double getProgress(double progress) {
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        df.applyPattern("0.00");
        return Double.valueOf(df.format(progress));
    }

    /**
     * Works like the in-memory download, but the range handler writes the body into targetFile,
     * and the CRC is computed by reading that file back in full.
     */
    @Override
    public void downloadFile(final File targetFile, final String url, final int crc, final ProgressCallback progressCallback, final VoidCallback callback) {
        if (client == null) {
            client = new AsyncHttpClient();
        }
        isCrcSuccess.put(url, true);

        client.get(AC.context, url, new RangeFileAsyncHttpResponseHandler(targetFile) {
            @Override
            public Object getTag() {
                return url;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                callback.error(new ACException(statusCode, throwable));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                onCrcMessage(getCrc(file));
                if (isCrcSuccess.get(url))
                    callback.success();
            }

            public void onCrcMessage(int crcCode) {
                if (crc > 0 && crc != crcCode) {
                    callback.error(new ACException(ACException.CHECK_CRC_FAILURE, "check crc failed"));
                    isCrcSuccess.put(url, false);
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                if (progressCallback != null) {
                    double progress = bytesWritten * 100f / totalSize;
                    progressCallback.progress(getProgress(progress));
                }
            }

        });
    }

    /**
     * CRC-16 of a downloaded file's bytes; -1 (never a match) when it cannot be read.
     */
    static int getCrc(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] data = new byte[(int) in.length()];
            in.readFully(data);
            return Crc16Util.GetCrc16(data, data.length);
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public void cancelDownload(String url) {
        // Cancels every request tagged with this URL, interrupting any that are running.
        client.cancelRequestsByTAG(url, true);
    }

    /**
     * The checks run in order: login, then that some input exists, then that the input is not
     * empty. A zero-length file therefore fails with INVALID_PARAMETERS before any request is
     * sent.
     */
    @Override
    public void uploadFile(final ACFileInfo fileInfo, final ProgressCallback progressCallback, final VoidCallback callback) {

        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        if (fileInfo.getData() == null && fileInfo.getFile() == null) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "no input data"));
            return;
        }

        if ((fileInfo.getData() != null && fileInfo.getData().length == 0) || (fileInfo.getFile() != null && fileInfo.getFile().length() == 0)) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "file or data size is zero"));
            return;
        }

        final String uploadKey = getUploadKey(fileInfo.getBucket(), fileInfo.getFilename());
        // A key left true by an earlier cancel is reset to false, so a new upload of the same
        // bucket/name is not cancelled at once; keys that were never cancelled are not added.
        if (uploadCancelledMap.containsKey(uploadKey)) {
            uploadCancelledMap.put(uploadKey, false);
        }

        ACMsg req = ACMsg.getACMsg("");
        req.setName("uploadFileInfo");
        req.put("version", 2);
        req.put("bucket", fileInfo.getBucket());
        req.put("name", fileInfo.getFilename());
        // The file's ACL, version 2 and the access type are sent; the reply decides which store
        // receives the bytes.
        req.put("acl", fileInfo.getACL().toObject());
        if (fileInfo.isPublic()) {
            req.put("accessType", "public");
        } else {
            req.put("accessType", "private");
        }

        sendReq(req, callback, new ACMsgListener() {

            @Override
            public void finish(ACMsg res) {
                String storeType = res.getString("storeType");

                String uptoken = res.getString("uptoken");
                // The Qiniu key is built from the bucket and name in the reply.
                String uploadKey = getUploadKey(res.getString("bucket"), res.getString("name"));
                // For "qiniu" the uptoken field is an upload token; for "aws" the same field is
                // the URL the file is PUT to.
                if (storeType.equals("qiniu")) {
                    uploadFileToQiniu(uptoken, uploadKey, fileInfo, progressCallback, callback);
                } else if (storeType.equals("aws")) {
                    uploadFileToAws(uptoken, fileInfo, progressCallback, callback);
                }
            }
        });
    }

    /**
     * Puts the in-memory data if there is any, otherwise the file, so data wins when both are set.
     */
    void uploadFileToQiniu(String uptoken, final String key, final ACFileInfo fileInfo, final ProgressCallback progressCallback, final VoidCallback callback) {

        this.uploadManager = this.uploadManager == null ? new UploadManager() : this.uploadManager;
        // The cancellation signal polls uploadCancelledMap under this key, so cancelUpload stops
        // the upload by setting the key to true.
        UploadOptions options = new UploadOptions(null, null, true,
                new UpProgressHandler() {
                    public void progress(String key, final double percent) {

                        if (progressCallback != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The percent arrives as a fraction and is scaled to the 0-100
                                    // range the HTTP paths report, so 0.5 becomes 50.0.
                                    progressCallback.progress(getProgress(percent * 100.0));
                                }
                            });
                        }

                    }

                },
                new UpCancellationSignal() {
                    @Override
                    public boolean isCancelled() {
                        return (uploadCancelledMap.containsKey(key) && uploadCancelledMap.get(key));
                    }
                }
        );

        UpCompletionHandler upCompletionHandler = new UpCompletionHandler() {
            public void complete(final String key, final ResponseInfo info, final JSONObject response) {
                // Both outcomes are posted to the handler, so the callback runs on the handler's
                // thread rather than the upload manager's.
                if (info.isOK()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.success();
                        }
                    });

                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.error(new ACException(ACException.INTERNAL_ERROR, info.error));
                        }
                    });

                }
            }
        };

        if (fileInfo.getData() != null) {
            uploadManager.put(fileInfo.getData(), key, uptoken, upCompletionHandler, options);
        } else if (fileInfo.getFile() != null) {
            uploadManager.put(fileInfo.getFile(), key, uptoken, upCompletionHandler, options);
        }
    }

    /**
     * PUTs the data or file as request params to uploadUrl on the shared client, tagged with the
     * bucket/name key so cancelUpload can stop it.
     */
    void uploadFileToAws(final String uploadUrl, final ACFileInfo fileInfo, final ProgressCallback progressCallback, final VoidCallback callback) {

        if (client == null) {
            client = new AsyncHttpClient();
        }

        RequestParams params = new RequestParams();
        // In-memory data is sent under the part name "data" and a file under "file"; data wins
        // when both are set.
        if (fileInfo.getData() != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(fileInfo.getData());
            params.put("data", bais);
        } else if (fileInfo.getFile() != null) {
            try {
                params.put("file", fileInfo.getFile());
            } catch (FileNotFoundException e) {
                callback.error(new ACException(ACException.INTERNAL_ERROR, e));
                return;
            }
        }
        if (fileInfo.isPublic()) {
            // Public files get the public-read canned ACL header.
            client.addHeader("x-amz-acl", "public-read");
        } else {
            // the client is shared, so drop a header left by an earlier public upload
            client.removeHeader("x-amz-acl");
        }
        client.put(AC.context, uploadUrl, params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public Object getTag() {
                        return getUploadKey(fileInfo.getBucket(), fileInfo.getFilename());
                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        if (progressCallback != null) {
                            double progress = bytesWritten * 100f / totalSize;
                            progressCallback.progress(getProgress(progress));
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        callback.success();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        callback.error(new ACException(statusCode, error));
                    }
                });
    }

    @Override
    public void cancelUpload(ACFileInfo fileInfo) {
        // An upload runs either through the upload manager, which polls the flag, or on the HTTP
        // client, so both are cancelled.
        if (uploadManager != null) {
            // The Qiniu cancellation signal sees this true value the next time it polls.
            uploadCancelledMap.put(getUploadKey(fileInfo.getBucket(), fileInfo.getFilename()), true);
        }
        if (client != null) {
            client.cancelRequestsByTAG(getUploadKey(fileInfo.getBucket(), fileInfo.getFilename()), true);
        }
    }

    /**
     * For example, bucket "feedback" and name "a.png" give "feedback/a.png".
     */
    private String getUploadKey(String bucket, String name) {
        return bucket + "/" + name;
    }
}
