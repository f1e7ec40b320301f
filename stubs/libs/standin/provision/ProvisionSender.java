/*
 * Plain stand-in for the radio side of the vendors' Wi-Fi configuration libraries, shared by their
 * stand-ins: it hands the SSID and password to the robot stand-in as UTF-8 "ssid\npassword" UDP
 * datagrams to ${ac.lan.broadcast}:PORT, again and again, until cancelled or
 * until its time is up (a timeout of 0 or less means until cancelled).
 */
package standin.provision;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class ProvisionSender extends Thread {
    /** The robot stand-in's provisioning port. */
    public static final int PORT = 7690;
    private final byte[] data;
    private final long timeoutMs;
    private final long intervalMs;
    private final Runnable onTimeUp;
    private volatile boolean cancelled;

    public ProvisionSender(String ssid, String password, long timeoutMs, long intervalMs, Runnable onTimeUp) {
        data = (ssid + "\n" + password).getBytes(StandardCharsets.UTF_8);
        this.timeoutMs = timeoutMs;
        this.intervalMs = Math.max(intervalMs, 10);
        this.onTimeUp = onTimeUp;
    }

    public void cancel() {
        cancelled = true;
        interrupt();
    }

    @Override
    public void run() {
        long end = System.currentTimeMillis() + timeoutMs;
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            InetAddress host = InetAddress.getByName(System.getProperty("ac.lan.broadcast", "255.255.255.255"));
            while (!cancelled && (timeoutMs <= 0 || System.currentTimeMillis() < end)) {
                socket.send(new DatagramPacket(data, data.length, host, PORT));
                Thread.sleep(intervalMs);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } catch (InterruptedException e) {
            return;
        }
        if (!cancelled && onTimeUp != null) {
            onTimeUp.run();
        }
    }
}
