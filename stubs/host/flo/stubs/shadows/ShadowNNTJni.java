// Stands in for the native net tool behind vulture.nettool.NNTJni (libnet_tool): "initNNT", "start" and
// "stop" as NNTControlImpl sends them. A start measures the server it names for real, on this machine
// only: TCP connects give the round trip, jitter and loss, one connection is written to and read from
// for up to half a second each way to measure the bandwidth; the result (or the failure) goes back
// through NNTJni.sdk2java as "onResult" / "onException" JSON, then "onComplete", from the tool's own
// thread as the library does.
package flo.stubs.shadows;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Only loopback addresses (127.0.0.0/8, ::1, "localhost") are measured, and hosts a test names with
 * {@link #allowHost} (one of this machine's own, e.g. in a network namespace the test made); any
 * other server is not contacted and is reported as onException with errCode 3. A server that cannot
 * be reached gives errCode 1. Quality is 1 (good) to 5 (weak), from loss, round trip and the share
 * of the asked bandwidth that was reached.
 */
@Implements(className = "vulture.nettool.NNTJni", isInAndroidSdk = false)
public class ShadowNNTJni {

    private static final int PROBES = 5;
    private static final int CONNECT_TIMEOUT_MS = 1000;
    private static final int TRANSFER_MS = 500;

    private static final Set<String> allowedHosts = new HashSet<>();
    private static final List<String> calls = new ArrayList<>();
    private static boolean initialised;
    private static Run current;
    private static int magic;

    /** Lets the net tool measure this host too; only for addresses on this machine. */
    public static synchronized void allowHost(String host) {
        allowedHosts.add(host);
    }

    /** The function names called so far, oldest first. */
    public static synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    public static synchronized boolean isInitialised() {
        return initialised;
    }

    /** Waits up to timeoutMs for the running diagnosis to end; true when none is left running. */
    public static boolean awaitIdle(long timeoutMs) throws InterruptedException {
        Run run;
        synchronized (ShadowNNTJni.class) {
            run = current;
        }
        if (run != null) {
            run.thread.join(timeoutMs);
            return !run.thread.isAlive();
        }
        return true;
    }

    @Resetter
    public static synchronized void reset() {
        if (current != null) {
            current.cancelled = true;
        }
        current = null;
        allowedHosts.clear();
        calls.clear();
        initialised = false;
    }

    @Implementation
    protected static synchronized String java2sdk(String f, String msg) {
        calls.add(f);
        switch (f == null ? "" : f) {
            case "initNNT":
                initialised = true;
                break;
            case "start":
                if (current != null) {
                    current.cancelled = true;
                }
                current = new Run(msg, ++magic);
                current.thread.start();
                break;
            case "stop":
                if (current != null) {
                    current.cancelled = true;
                    current = null;
                }
                break;
            default:
                break;
        }
        return "";
    }

    private static void callBack(Run run, String f, String msg) {
        if (run.cancelled) {
            return;
        }
        vulture.nettool.NNTJni.sdk2java(f, msg);
    }

    private static boolean isOnThisMachine(String host) {
        synchronized (ShadowNNTJni.class) {
            if (allowedHosts.contains(host)) {
                return true;
            }
        }
        if ("localhost".equalsIgnoreCase(host)) {
            return true;
        }
        // Only literals are looked at, so no name is ever sent to a resolver.
        boolean literal = host.matches("\\d{1,3}(\\.\\d{1,3}){3}") || host.contains(":");
        if (!literal) {
            return false;
        }
        try {
            return InetAddress.getByName(host).isLoopbackAddress();
        } catch (IOException e) {
            return false;
        }
    }

    /** One diagnosis, on its own thread. */
    private static class Run implements Runnable {
        final Thread thread;
        final int clientMagic;
        final JsonObject params;
        volatile boolean cancelled;

        Run(String msg, int clientMagic) {
            this.clientMagic = clientMagic;
            JsonObject parsed;
            try {
                parsed = JsonParser.parseString(msg == null || msg.isEmpty() ? "{}" : msg).getAsJsonObject();
            } catch (RuntimeException e) {
                parsed = new JsonObject();
            }
            this.params = parsed;
            this.thread = new Thread(this, "nnt-diagnose-" + clientMagic);
            this.thread.setDaemon(true);
        }

        private String string(String key) {
            return params.has(key) && !params.get(key).isJsonNull() ? params.get(key).getAsString() : "";
        }

        private long number(String key) {
            try {
                return params.has(key) ? params.get(key).getAsLong() : 0;
            } catch (RuntimeException e) {
                return 0;
            }
        }

        @Override
        public void run() {
            long started = System.currentTimeMillis();
            String host = string("serverIp");
            int port = (int) number("serverPort");
            long userId = number("userId");
            int sendKbps = (int) (number("sendMaxBw") / 1000);
            int recvKbps = (int) (number("recvMaxBw") / 1000);

            if (host.isEmpty() || port <= 0 || port > 65535 || !isOnThisMachine(host)) {
                fail(userId, 3);
                return;
            }
            InetSocketAddress server = new InetSocketAddress(host, port);

            List<Long> rtts = new ArrayList<>();
            int lost = 0;
            String localAddress = "";
            int localPort = 0;
            for (int i = 0; i < PROBES && !cancelled; i++) {
                long t0 = System.nanoTime();
                try (Socket socket = new Socket()) {
                    socket.connect(server, CONNECT_TIMEOUT_MS);
                    rtts.add((System.nanoTime() - t0) / 1000L);
                    localAddress = socket.getLocalAddress().getHostAddress();
                    localPort = socket.getLocalPort();
                } catch (IOException e) {
                    lost++;
                }
                sleepQuietly(100);
            }
            if (cancelled) {
                return;
            }
            if (rtts.isEmpty()) {
                fail(userId, 1);
                return;
            }

            long sumUs = 0;
            for (long r : rtts) {
                sumUs += r;
            }
            int rttMs = (int) Math.max(0, Math.round(sumUs / 1000.0 / rtts.size()));
            long jitterUs = 0;
            for (int i = 1; i < rtts.size(); i++) {
                jitterUs += Math.abs(rtts.get(i) - rtts.get(i - 1));
            }
            int jitterMs = rtts.size() > 1 ? (int) Math.round(jitterUs / 1000.0 / (rtts.size() - 1)) : 0;
            int lostRate = lost * 100 / PROBES;

            int[] measured = transfer(server, sendKbps, recvKbps);
            if (cancelled) {
                return;
            }
            int sendBw = Math.min(measured[0], sendKbps);
            int recvBw = Math.min(measured[1], recvKbps);

            Map<String, Object> send = detail(sendKbps, sendBw, lostRate, jitterMs, rttMs);
            Map<String, Object> recv = detail(recvKbps, recvBw, lostRate, jitterMs, rttMs);
            List<Map<String, Object>> sendResult = new ArrayList<>();
            sendResult.add(send);
            List<Map<String, Object>> recvResult = new ArrayList<>();
            recvResult.add(recv);

            Map<String, Object> content = new LinkedHashMap<>();
            content.put("userId", userId);
            content.put("runningTime", System.currentTimeMillis() - started);
            content.put("endpointId", localPort);
            content.put("sendQuality", quality(lostRate, rttMs, sendBw, sendKbps));
            content.put("recvQuality", quality(lostRate, rttMs, recvBw, recvKbps));
            content.put("sendResult", sendResult);
            content.put("recvResult", recvResult);
            content.put("netId", localAddress);

            Map<String, Object> result = new LinkedHashMap<>();
            result.put("clientMagic", clientMagic);
            result.put("type", "result");
            result.put("content", content);
            callBack(this, "onResult", new Gson().toJson(result));
            callBack(this, "onComplete", "");
        }

        private void fail(long userId, int errCode) {
            Map<String, Object> content = new LinkedHashMap<>();
            content.put("errCode", errCode);
            content.put("userId", userId);
            Map<String, Object> exception = new LinkedHashMap<>();
            exception.put("clientMagic", String.valueOf(clientMagic));
            exception.put("type", "exception");
            exception.put("content", content);
            callBack(this, "onException", new Gson().toJson(exception));
            callBack(this, "onComplete", "");
        }

        /**
         * Writes up to half a second's worth of the asked send rate, then reads for up to half a
         * second (at most the asked receive rate); returns the kbit/s reached each way.
         */
        private int[] transfer(InetSocketAddress server, int sendKbps, int recvKbps) {
            int[] kbps = new int[2];
            try (SocketChannel channel = SocketChannel.open()) {
                channel.socket().connect(server, CONNECT_TIMEOUT_MS);
                channel.configureBlocking(false);

                long budget = Math.max(1, (long) sendKbps * 1000 / 8 * TRANSFER_MS / 1000);
                ByteBuffer out = ByteBuffer.allocate(8192);
                long sent = 0;
                long t0 = System.nanoTime();
                long deadline = t0 + TRANSFER_MS * 1_000_000L;
                while (sent < budget && System.nanoTime() < deadline && !cancelled) {
                    out.clear();
                    out.limit((int) Math.min(out.capacity(), budget - sent));
                    int n = channel.write(out);
                    if (n == 0) {
                        sleepQuietly(2);
                    }
                    sent += n;
                }
                kbps[0] = rate(sent, System.nanoTime() - t0);

                long want = Math.max(1, (long) recvKbps * 1000 / 8 * TRANSFER_MS / 1000);
                ByteBuffer in = ByteBuffer.allocate(8192);
                long received = 0;
                t0 = System.nanoTime();
                deadline = t0 + TRANSFER_MS * 1_000_000L;
                while (received < want && System.nanoTime() < deadline && !cancelled) {
                    in.clear();
                    int n = channel.read(in);
                    if (n < 0) {
                        break;
                    }
                    if (n == 0) {
                        sleepQuietly(2);
                    }
                    received += n;
                }
                kbps[1] = rate(received, System.nanoTime() - t0);
            } catch (IOException e) {
                // What was measured before the failure stands.
            }
            return kbps;
        }
    }

    private static int rate(long bytes, long nanos) {
        if (bytes <= 0 || nanos <= 0) {
            return 0;
        }
        return (int) Math.min(Integer.MAX_VALUE, bytes * 8L * 1_000_000L / nanos);
    }

    private static Map<String, Object> detail(int setKbps, int kbps, int lostRate, int jitterMs, int rttMs) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("setBandwidth", setKbps);
        d.put("bandwidth", kbps);
        d.put("lostRate", lostRate);
        d.put("jitter", jitterMs);
        d.put("rtt", rttMs);
        // TCP hands data over in order, so nothing arrives out of order.
        d.put("missorder", 0);
        d.put("pktNum", PROBES);
        return d;
    }

    private static int quality(int lostRate, int rttMs, int kbps, int setKbps) {
        int byPath = lostRate == 0 && rttMs < 50 ? 1
                : lostRate <= 5 && rttMs < 150 ? 2
                : lostRate <= 10 && rttMs < 300 ? 3
                : lostRate <= 20 ? 4 : 5;
        double share = setKbps <= 0 ? 1.0 : (double) kbps / setKbps;
        int byRate = share >= 0.9 ? 1 : share >= 0.7 ? 2 : share >= 0.5 ? 3 : share >= 0.2 ? 4 : 5;
        return Math.max(byPath, byRate);
    }

    private static void sleepQuietly(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
