/*
 * Command codes for the robot, plus one send helper. send encodes the optional JSON args, sends
 * them as an ACDeviceMsg with the LOCAL_FIRST option, and parses the reply into a JSONObject.
 * Unparsable content and a reply whose result is "refused" become errors. Success and errors alike
 * end in deliver.
 */
package com.obroto.iliferobot.able;

import android.app.Activity;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACDeviceMsg;
import com.bradalin.service.ACException;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Commands the app sends the robot (codes 64..199, UTF-8 JSON payloads) and the one helper that sends them.
 */
public class RobotCommand {
    public static final int STATUS = 64;
    public static final int START = 65;
    public static final int PAUSE = 66;
    public static final int SPOT = 67;
    public static final int EDGE = 68;
    public static final int RECHARGE = 69;
    public static final int MOVE = 70;
    public static final int MAP = 71;
    public static final int WALLS = 72;
    public static final int SETTINGS = 73;
    public static final int FIND = 74;
    public static final int FACTORY_RESET = 75;
    public static final int CONSUMABLES = 76;
    public static final int HISTORY = 77;

    /** Sends one command to the robot of the activity's extras; the parsed reply (or the error) arrives on the main thread. */
    public static void send(final Activity activity, int code, JSONObject args, final PayloadCallback<JSONObject> callback) {
        // Null args sends an empty payload instead of the text "null". For example, args
        // {"speed":2} becomes 11 UTF-8 bytes.
        byte[] bytes = args == null ? new byte[0] : args.toString().getBytes(StandardCharsets.UTF_8);
        // DeviceUtils resolves the target sub-domain and physical device id from the activity, and
        // AC.LOCAL_FIRST is the delivery option passed with the message.
        AC.bindMgr().sendToDeviceWithOption(DeviceUtils.getSubdomain(activity), DeviceUtils.getPhysicalDeviceId(activity),
                new ACDeviceMsg(code, bytes), AC.LOCAL_FIRST, new PayloadCallback<ACDeviceMsg>() {
                    @Override
                    public void success(ACDeviceMsg msg) {
                        JSONObject reply;
                        try {
                            byte[] content = msg.getContent();
                            // Null content is read as an empty object, so a reply without a
                            // payload succeeds with {}.
                            reply = new JSONObject(content == null ? "{}" : new String(content, StandardCharsets.UTF_8));
                        } catch (JSONException e) {
                            // Unparsable content ends as WRONG_PAYLOAD_FORMAT, and the return
                            // keeps the refusal check from running on an unassigned reply.
                            deliver(null, new ACException(ACException.WRONG_PAYLOAD_FORMAT, e.toString()));
                            return;
                        }
                        // optString gives "" when result is missing, so only an explicit "refused"
                        // fails; any other reply succeeds, including one with no result field.
                        if ("refused".equals(reply.optString("result"))) {
                            deliver(null, new ACException(ACException.INVALID_PARAMETERS, "command refused by the robot"));
                        } else {
                            deliver(reply, null);
                        }
                    }

                    @Override
                    public void error(ACException e) {
                        deliver(null, e);
                    }

                    // Every outcome passes through here, so the callback always runs on the UI
                    // thread with exactly one of success or error.
                    private void deliver(final JSONObject reply, final ACException e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (e != null) {
                                    callback.error(e);
                                } else {
                                    callback.success(reply);
                                }
                                // onFinish runs after success and after error alike, so cleanup
                                // placed there runs once per send.
                                callback.onFinish();
                            }
                        });
                    }
                });
    }
}
