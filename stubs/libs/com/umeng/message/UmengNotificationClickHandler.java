// Stand-in for the push service's notification click handler type (vendor library not
// available); the callers only pass it through to PushAgent.
package com.umeng.message;

/**
 * Empty here; the SDK's class carries the click callbacks.
 */
public class UmengNotificationClickHandler {
}
