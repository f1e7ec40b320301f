// Stand-in for the push service's message handler type (vendor library not available); the
// callers only pass it through to PushAgent.
package com.umeng.message;

/**
 * Declares no handleMessage here, unlike the SDK's UHandler.
 */
public interface UHandler {
}
