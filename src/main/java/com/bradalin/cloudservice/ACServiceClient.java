/*
 * Sends one cloud message over HTTP on a background thread and hands the outcome back on the main
 * thread. doInBackground runs send() and returns a thrown ACException as its result. onPostExecute
 * routes that exception to callback.error or the reply to listener.finish, then calls
 * callback.onFinish in both cases. send() builds the body from the message's payload format and
 * calls post(). It repeats post() once after a token refresh when a signed request comes back with
 * TOKEN_EXPIRED. post() sets the headers and the signature, checks pinning on HTTPS, writes the
 * body and reads the reply into a new ACMsg.
 */
package com.bradalin.cloudservice;

import android.os.AsyncTask;

import com.bradalin.service.ACContext;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.common.ACHelper;
import com.bradalin.common.ACSignature;
import com.bradalin.utils.ACUtils;
import com.bradalin.utils.SecurityUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;

/**
 * Sends one ACMsg as an HTTP POST to {route}/{serviceName}/v{version}/{msg name} and hands the
 * reply to the listener, or the error to the callback, on the main thread.
 */
class ACServiceClient extends AsyncTask<Void, Void, Object> {
    /**
     * Both values are milliseconds: 10 s to open the connection and 15 s for each read, so a
     * stalled read surfaces as SocketTimeoutException.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 15000;
    /**
     * Server error: the access token has expired.
     */
    static final int TOKEN_EXPIRED = 3515;

    /**
     * post() builds the URL from route, serviceName, version and the message name; callback
     * receives errors and onFinish, and listener receives only successful replies.
     */
    private final String serviceName;
    private final int version;
    private final String route;
    private final ACMsg msg;
    private final BaseCallback callback;
    private final ACMsgListener listener;

    ACServiceClient(String serviceName, int version, String route, ACMsg msg, BaseCallback callback, ACMsgListener listener) {
        this.serviceName = serviceName;
        this.version = version;
        this.route = route;
        this.msg = msg;
        this.callback = callback;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Void... params) {
        try {
            // Returning the exception as the result lets onPostExecute tell errors from replies by
            // type; unchecked exceptions are not caught here.
            return send();
        } catch (ACException e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // A reply that is not an ACException is cast to ACMsg, so send() must never return
        // anything else.
        if (result instanceof ACException) {
            callback.error((ACException) result);
        } else {
            listener.finish((ACMsg) result);
        }
        // onFinish runs after either branch, so the callback always gets a final signal whatever
        // the outcome.
        callback.onFinish();
    }

    /**
     * Blocking send. A signed request that fails because the access token expired is sent once
     * more after the token is refreshed.
     *
     * @return the ack reply
     * @throws ACException the server's error, or a transport error
     */
    ACMsg send() throws ACException {
        ACContext context = msg.getContext();
        // A request is signed only for a user id above 0 and an access mode other than "1"; with
        // user id 0 it goes unsigned and is never retried on token expiry.
        boolean signed = context.getUserId() > 0 && !"1".equals(context.getAccessMode());
        try {
            String contentType = msg.getPayloadFormat();
            String attr = null;
            byte[] body;
            // With no payload format set, the message's own fields are marshalled and sent as an
            // object payload.
            if (contentType == null) {
                contentType = ACMsg.OBJECT_PAYLOAD;
                body = ACObjectMarshaller.marshal(msg);
            } else if (ACMsg.STREAM_PAYLOAD.equals(contentType)) {
                // Fields and binary travel apart: the fields as JSON in a header.
                body = ACUtils.inToBytes(msg.getStreamPayload());
                // For stream payloads the body is the raw stream, and the marshalled fields go in
                // the ZC_MSG_ATTR header; new String uses the platform default charset.
                attr = new String(ACObjectMarshaller.marshal(msg));
            } else {
                body = msg.getPayload();
            }
            // An empty array stands in for a missing body because post() calls
            // setFixedLengthStreamingMode(body.length), which needs a non-null array.
            if (body == null) {
                body = new byte[0];
            }
            ACMsg resp = post(context, signed, contentType, attr, body);
            // The retry happens at most once, and only for signed requests; if the second reply is
            // also an error, it falls through to the throw below with no further refresh.
            if (resp.isErr() && signed && error(resp).getErrorCode() == TOKEN_EXPIRED) {
                AC.accountMgr().updateAccessToken();
                resp = post(context, signed, contentType, attr, body);
            }
            if (resp.isErr()) {
                throw error(resp);
            }
            return resp;
        } catch (SocketTimeoutException e) {
            throw new ACException(ACException.TIMEOUT, e);
        } catch (IOException | GeneralSecurityException e) {
            throw new ACException(ACException.INTERNET_ERROR, e);
        }
    }

    private ACMsg post(ACContext context, boolean signed, String contentType, String attr, byte[] body)
            throws IOException, GeneralSecurityException, ACException {
        URL url = new URL(route + "/" + serviceName + "/v" + version + "/" + msg.getName());
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Fixed-length mode sends a Content-Length of body.length, so exactly that many bytes
            // must be written below.
            conn.setFixedLengthStreamingMode(body.length);
            conn.setRequestProperty(Header.ZC_MSG_NAME, msg.getName());
            conn.setRequestProperty(Header.ZC_MAJOR_DOMAIN, context.getMajorDomain());
            // The sub-domain header is omitted when the context has none; the user id header is
            // sent even when it is 0.
            if (context.getSubDomain() != null) {
                conn.setRequestProperty(Header.ZC_SUB_DOMAIN, context.getSubDomain());
            }
            conn.setRequestProperty(Header.ZC_USER_ID, String.valueOf(context.getUserId()));
            conn.setRequestProperty(ContentType.TAG, contentType);
            if (attr != null) {
                conn.setRequestProperty(Header.ZC_MSG_ATTR, attr);
            }
            // Each post() asks ACHelper for a new signature, so the retry after a token refresh
            // carries a fresh timestamp, nonce and HMAC made with the new token.
            if (signed) {
                ACSignature signature = new ACHelper().genSignature();
                conn.setRequestProperty(Header.ZC_TIMESTAMP, String.valueOf(signature.getTimestamp()));
                conn.setRequestProperty(Header.ZC_TIMEOUT, String.valueOf(signature.getTimeout()));
                conn.setRequestProperty(Header.ZC_NONCE, signature.getNonce());
                conn.setRequestProperty(Header.ZC_USER_SIGNATURE, signature.getSignature());
            }
            // connect() completes the TLS handshake first, so the pinning check runs on the server
            // certificates before any body bytes are written.
            if (conn instanceof HttpsURLConnection) {
                conn.connect();
                SecurityUtils.validatePinning((HttpsURLConnection) conn);
            }
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();

            // Status codes of 400 and above are read from the error stream, so server error
            // replies still yield a body and headers to parse.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            byte[] data = ACUtils.inToBytes(in);
            String name = conn.getHeaderField(Header.ZC_MSG_NAME);
            // A reply without the message-name header is not treated as a service reply; for
            // example, a 502 from a proxy becomes INTERNAL_ERROR "HTTP 502".
            if (name == null) {
                throw new ACException(ACException.INTERNAL_ERROR, "HTTP " + conn.getResponseCode());
            }
            String type = conn.getContentType();
            // Media-type parameters are dropped so the type compares equal to the payload
            // constants; for example, "a/b; charset=utf-8" becomes "a/b".
            if (type != null && type.indexOf(';') >= 0) {
                type = type.substring(0, type.indexOf(';')).trim();
            }
            ACMsg resp = new ACMsg();
            resp.setName(name);
            resp.setPayload(data == null ? new byte[0] : data, type);
            // Object replies fill the message fields from the body only when it is non-empty;
            // stream replies keep the body raw and take their fields from the attribute header
            // instead.
            if (ACMsg.OBJECT_PAYLOAD.equals(type) && resp.getPayloadSize() > 0) {
                ACObjectMarshaller.unmarshal(resp, resp.getPayload());
            } else if (ACMsg.STREAM_PAYLOAD.equals(type)) {
                String respAttr = conn.getHeaderField(Header.ZC_MSG_ATTR);
                if (respAttr != null) {
                    ACObjectMarshaller.unmarshal(resp, respAttr.getBytes());
                }
            }
            return resp;
        } finally {
            // The connection is released whether the exchange succeeds or throws.
            conn.disconnect();
        }
    }

    private static ACException error(ACMsg resp) {
        // The error body is decoded with the platform charset; if it cannot be parsed into a
        // ResponseError, the caller gets INTERNAL_ERROR "empty error reply" instead.
        ResponseError error = ResponseError.parse(new String(resp.getPayload()));
        if (error == null) {
            return new ACException(ACException.INTERNAL_ERROR, "empty error reply");
        }
        return error.getException();
    }
}
