// Stand-in for the push service's registration lookup (vendor library not available): reads the
// registration id kept by the PushAgent stand-in; empty until it has registered.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {
    public static String getRegistrationId(Context context) {
        return PushAgent.getInstance(context).getRegistrationId();
    }
}
