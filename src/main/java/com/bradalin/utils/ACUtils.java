/*
 * Android helpers for network checks, stream reading, file creation under external storage and
 * choosing a device identifier. The network checks read the shared AC.context. The asynchronous
 * check probes on a new thread and reports back through a Handler; the other methods run
 * synchronously on the caller's thread.
 */
package com.bradalin.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ACUtils {
    private final static String TAG = ACUtils.class.getSimpleName();

    /**
     * Must be called on a thread that has a Looper, because the no-argument Handler binds to the
     * calling thread's Looper; the callback then runs on that thread. AC.context must be non-null
     * here.
     */
    public static void isNetworkConnected(final VoidCallback callback) {
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        callback.error(new ACException(ACException.NO_NETWORK_AVAILABLE, "no network available"));
                        break;
                    case 1:
                        callback.success();
                        break;
                }
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                ConnectivityManager cm = (ConnectivityManager) AC.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                // Reachability needs both an active connected network and a 200 reply from a fixed
                // external URL within a 3-second connect timeout. Any other status code, or an
                // IOException, counts as unreachable.
                if (info != null && info.isConnected()) {
                    try {
                        HttpURLConnection reachable_connection = (HttpURLConnection) new URL("http://www.baidu.com").openConnection();
                        reachable_connection.setConnectTimeout(3000);
                        reachable_connection.connect();
                        int responseCode = reachable_connection.getResponseCode();
                        reachable_connection.disconnect();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            handler.sendEmptyMessage(1);
                            // Returning here keeps the fall-through error message from also being
                            // sent.
                            return;
                        }
                    } catch (IOException e) {
                    }
                }
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * Reports whether the active network is available, not whether it is connected or reaches the
     * internet. A null context, a missing ConnectivityManager or no active network each give
     * false.
     */
    public static boolean isNetworkConnected() {
        if (AC.context != null) {
            ConnectivityManager cm = (ConnectivityManager) AC.context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null) {
                return netInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Returns true only when the Wi-Fi network entry reports connected, whatever the active
     * network is.
     */
    public static boolean isWifiConnected() {
        if (AC.context != null) {
            ConnectivityManager cm = (ConnectivityManager) AC.context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo wifiInfo = cm
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiInfo == null) {
                return false;
            } else {
                if (wifiInfo.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads the stream one byte at a time to its end, then closes both streams. An empty stream
     * gives an empty array, and a null stream gives null.
     */
    public static byte[] inToBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        if (inputStream == null) return null;
        int i;
        while ((i = inputStream.read()) != -1) {
            outputStream.write(i);
        }
        byte[] data = outputStream.toByteArray();
        inputStream.close();
        outputStream.close();
        return data;
    }

    /**
     * Creates one directory level under the external storage root. The result of mkdir is ignored,
     * so the File is returned whether the directory was created, already existed or could not be
     * made.
     */
    public static File createSDDir(String dirName) {
        String parent = android.os.Environment.getExternalStorageDirectory() + "/";
        File dir = new File(parent + dirName);
        dir.mkdir();
        return dir;
    }

    /**
     * Creates an empty file under the external storage root without overwriting an existing one.
     * The File is returned either way, and a missing parent directory raises IOException.
     */
    public static File createSDFile(String fileName) throws IOException {
        String parent = android.os.Environment.getExternalStorageDirectory() + "/";
        File file = new File(parent + fileName);
        file.createNewFile();
        return file;
    }

    /**
     * Prefers the IMEI, then the Wi-Fi MAC, then a 13-digit string built from build properties.
     * Any exception is logged, and whatever id was set by then, possibly null, is returned; an
     * empty but non-null IMEI is returned as is.
     */
    public static String getPhoneId(Context context) {
        String id = null;
        try {
            id = getImei(context);
            if (id == null) {
                id = getMacAddress(context);
                // Without IMEI or a usable MAC, derive an id from build properties
                if (id == null || id.length() <= 0 || id.equals("02:00:00:00:00:00")) {
                    // Each build field contributes the last digit of its length, so a 12-character
                    // BOARD adds "2". The leading empty string makes these terms join as text
                    // instead of summing as integers.
                    id = "" + Build.BOARD.length() % 10
                            + Build.BRAND.length() % 10
                            + Build.CPU_ABI.length() % 10
                            + Build.DEVICE.length() % 10
                            + Build.DISPLAY.length() % 10
                            + Build.HOST.length() % 10
                            + Build.ID.length() % 10
                            + Build.MANUFACTURER.length() % 10
                            + Build.MODEL.length() % 10
                            + Build.PRODUCT.length() % 10
                            + Build.TAGS.length() % 10
                            + Build.TYPE.length() % 10
                            + Build.USER.length() % 10;
                }
            }
        } catch (Exception e) {
            LogUtil.d(TAG, e.toString());
        }
        return id;
    }

    /**
     * Returns null when there is no WifiManager or no connection info; getPhoneId, not this
     * method, filters the placeholder address.
     */
    public static String getMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null) {
            return null;
        }
        return info.getMacAddress();
    }

    public static String getImei(Context context) {
        TelephonyManager telMngr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telMngr == null) {
            return null;
        }
        try {
            return telMngr.getDeviceId();
        } catch (SecurityException e) {
            // Without the phone-state permission (or on newer platforms) there is no IMEI
            return null;
        }
    }
}
