/*
 * Sends one UDP broadcast packet repeatedly on a background thread until the time budget is spent
 * or cancel is called; only failures are reported through the callback.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;
import com.bradalin.utils.LocalUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * 定时发送UDP广播
 */
class BroadcastTask {
    private final int interval;
    private final int timeout;
    private LocalMessage localMessage;
    /**
     * Volatile so the sending thread sees cancel set from another thread; it is checked only after
     * each sleep.
     */
    private volatile boolean cancel;

    public BroadcastTask(int timer, int interval, LocalMessage localMessage) {
        this.interval = interval;
        this.timeout = timer;
        this.localMessage = localMessage;
    }

    public void execute(final BaseCallback callback) {
        new Thread() {
            @Override
            public void run() {
                DatagramSocket datagramSocket = null;
                try {
                    DatagramPacket packet = LocalUtils.formatBroadcast(localMessage.toBytes(), 7689);
                    datagramSocket = new DatagramSocket(null);
                    int elapsed = 0;
                    // Sends at least once, and elapsed counts sleeps rather than wall time, so
                    // timer 3000 with interval 1000 sends at about 0, 1000 and 2000 ms, three
                    // packets.
                    do {
                        // 写入Udp 本地发送广播
                        datagramSocket.send(packet);
                        Thread.sleep(interval);
                        elapsed += interval;
                    } while (elapsed < timeout && !cancel);
                } catch (IOException | InterruptedException e) {
                    // An interrupted sleep ends the loop the same way a send failure does, as
                    // INTERNAL_ERROR.
                    callback.error(new ACException(ACException.INTERNAL_ERROR, e));
                } finally {
                    if (datagramSocket != null) {
                        datagramSocket.close();
                    }
                }
            }
        }.start();
    }

    public void cancel() {
        cancel = true;
    }
}
