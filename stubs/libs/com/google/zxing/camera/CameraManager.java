/*
 * Plain stand-in for the phone's camera, which this machine lacks: the scanner screen takes its
 * preview frames from here, and a run or a test puts the frames in with feed. A frame is grey-scale
 * luminance, one byte per pixel (the Y plane a camera's NV21 preview starts with).
 */
package com.google.zxing.camera;

public class CameraManager {

    public interface PreviewCallback {
        void onPreviewFrame(byte[] data, int width, int height);
    }

    private static final CameraManager instance = new CameraManager();

    private PreviewCallback callback;

    public static CameraManager get() {
        return instance;
    }

    public synchronized void startPreview(PreviewCallback callback) {
        this.callback = callback;
    }

    public synchronized void stopPreview() {
        callback = null;
    }

    /**
     * Hands one frame to the screen previewing, on the caller's thread (a camera delivers on the
     * main thread); nothing happens when no preview runs.
     */
    public void feed(byte[] data, int width, int height) {
        PreviewCallback cb;
        synchronized (this) {
            cb = callback;
        }
        if (cb != null) cb.onPreviewFrame(data, width, height);
    }
}
