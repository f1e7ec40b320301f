/*
 * Builds analytics events and passes them to the Inspire tracker when that class can be loaded at
 * runtime. The constructor fills a template with the phone id and the device model and OS. Each
 * track call copies that template and adds a random trace id, the event data, a timestamp, the
 * result, the current network type, any ids the event carries and the logged-in user id. It then
 * sends the result under the event name. If the tracker class is missing or building the JSON
 * fails, the error is logged and the event is dropped.
 */
package com.bradalin.cloudservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.bradalin.inspire.clientservice.Inspire;
import com.bradalin.service.ACAccountMgr;
import com.bradalin.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONException;
import org.json.JSONObject;

class ACEventManager {
    private static final String TAG = "ACEventManager";

    /**
     * The pattern gives milliseconds, then the literal digits 000, then an RFC 822 zone offset
     * such as +0800.
     */
    private static final SimpleDateFormat ZONED_DATE_FORMATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS'000'Z");
    /**
     * Stays null when the tracker class cannot be loaded; track still builds the properties in
     * that case but sends nothing.
     */
    private Inspire mInspire;
    /**
     * Template shared by every event; track reads it only through copyProperties, so per-event
     * keys are not written here.
     */
    private JSONObject mProperties;

    ACEventManager(Context context) {
        try {
            mInspire = Inspire.getInstance(context);
        } catch (NoClassDefFoundError e) {
            // NoClassDefFoundError means the tracker library is absent at runtime; catching it
            // lets construction finish without it.
            LogUtil.d(TAG, e.getMessage());
        }

        mProperties = new JSONObject();
        try {
            mProperties.put("pid", AC.phoneId);
            JSONObject mobile = new JSONObject();
            mobile.put("model", Build.MODEL);
            mobile.put("os", "Android " + Build.VERSION.RELEASE);
            mProperties.put("mobile", mobile);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    void track(ACEvent event) {
        try {
            JSONObject properties = copyProperties();
            // 32 hex characters, made from 16 random bytes.
            properties.put("trace_id", randomHex(32));
            properties.put("data", event.getData());
            JSONObject eventBody = new JSONObject();
            eventBody.put("timestamp", ZONED_DATE_FORMATE.format(new Date()));
            properties.put("event", eventBody);
            properties.put("result", event.result);

            //get mobile's network state
            ConnectivityManager cm =
                    (ConnectivityManager) AC.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            String network;
            // No active network gives "none" and a Wi-Fi connection gives "wifi"; any other
            // connection type is reported as "cellular".
            if (activeNetwork == null)
                network = "none";
            else {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    network = "wifi";
                } else {
                    network = "cellular";
                }
            }
            properties.getJSONObject("mobile").put("network", network);
            if (event.subDomain != null) {
                properties.put("sub_domain", event.subDomain);
            }
            if (event.physicalDeviceId != null) {
                properties.put("physical_id", event.physicalDeviceId);
            }
            if (event.deviceId != null) {
                // The id is stored as its decimal text, so 42 becomes "42".
                properties.put("device_id", String.valueOf(event.deviceId));
            }

            //uid
            ACAccountMgr accountMgr = AC.accountMgr();
            // An event gets a uid key only while a user is logged in.
            if (accountMgr.isLogin()) {
                properties.put("uid", accountMgr.getUserId());
            }

            try {
                if (mInspire != null)
                    mInspire.track(event.name, properties);
            } catch (NoClassDefFoundError e) {
                LogUtil.d(TAG, e.getMessage());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills lenght / 2 random bytes and hex-encodes them at two characters per byte; an odd length
     * rounds down, so 5 yields 4 characters.
     */
    private String randomHex(int lenght) {
        byte[] bytes = new byte[lenght / 2];
        Random r = new Random();
        r.nextBytes(bytes);
        return new String(Hex.encodeHex(bytes));

    }

    /**
     * Collects the template's top-level key names and passes them to JSONObject's copying
     * constructor, so keys later put on the returned object stay off the template.
     */
    private JSONObject copyProperties() throws JSONException {

        List<String> keys = new ArrayList<>();
        Iterator<String> keysItr = mProperties.keys();
        while (keysItr.hasNext()) {
            keys.add(keysItr.next());
        }
        String[] keysArray = keys.toArray(new String[keys.size()]);

        return new JSONObject(mProperties, keysArray);
    }

}
