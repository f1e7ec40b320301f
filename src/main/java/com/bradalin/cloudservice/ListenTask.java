/*
 * Listens on UDP port 8689 on a background thread and turns each datagram into a LocalMessage for
 * the listener. It stops when the time limit passes or cancel is called. The final callback gets
 * success if cancelled and a TIMEOUT error otherwise.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;
import com.bradalin.service.Receiver;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * 报文接收线程
 */
class ListenTask {
    private final int timeout_ms;
    private final int interval_ms;
    private final Receiver<LocalMessage> listener;
    /**
     * Volatile so the listening thread sees cancel; it is noticed once the current receive returns
     * or times out.
     */
    private volatile boolean cancel;

    public ListenTask(int timer, int interval, Receiver<LocalMessage> listener) {
        this.timeout_ms = timer;
        this.interval_ms = interval;
        this.listener = listener;
    }

    /**
     * 在本地UDP端口监听设备回复的报文，直到超时或被取消
     *
     * @param callback 最终回调
     */
    public void execute(final VoidCallback callback) {
        new Thread() {
            @Override
            public void run() {
                // A datagram longer than 84 bytes is cut to this size by the receive.
                byte[] buffer = new byte[84   /*21 * 4*/];
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                DatagramSocket datagramSocket = null;
                try {
                    datagramSocket = new DatagramSocket(8689);
                    // The receive timeout ends each wait after interval_ms, so the loop can check
                    // the clock and the cancel flag.
                    datagramSocket.setSoTimeout(interval_ms);
                    long startTime = System.currentTimeMillis();
                    // This limit uses wall-clock time, unlike BroadcastTask, which counts
                    // intervals.
                    while (System.currentTimeMillis() - startTime < timeout_ms && !cancel) {
                        try {
                            // 接收Udp数据
                            datagramSocket.receive(packet);
                            // 根据数据长度，截取字节数组
                            buffer = ByteBuffer.allocate(packet.getLength()).put(packet.getData(), 0, packet.getLength()).array();
                            // 解析数据
                            LocalMessage localMessage = LocalMessage.fromBytes(buffer);
                            // The listener runs on this listening thread, so receivers are called
                            // from here.
                            listener.onReceive(localMessage);
                        } catch (SocketTimeoutException | ACException | BufferUnderflowException ignore) {}
                    }
                } catch (IOException e) {
                    // If the socket cannot be opened, for example because the port is taken, the
                    // error is only printed and the result then depends on cancel, as at a normal
                    // end.
                    e.printStackTrace();
                } finally {
                    if (datagramSocket != null) {
                        datagramSocket.close();
                    }
                }

                if (cancel) {
                    callback.success();
                } else {
                    callback.error(new ACException(ACException.TIMEOUT, "Listen local message timeout"));
                }
            }
        }.start();
    }

    public void cancel() {
        cancel = true;
    }
}
