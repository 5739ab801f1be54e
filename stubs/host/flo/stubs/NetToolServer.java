/*
 * Stands in for the net-tool (network diagnosis) server that the device API's netToolServer names:
 * a plain TCP server on 127.0.0.1 that ShadowNNTJni can measure. Each connection gets two threads:
 * one reads and drops what the client sends, the other sends zeros until the client goes away, so a
 * diagnosis finds real round trips and bandwidth both ways. Closing it makes the address unreachable
 * (the net tool then reports errCode 1).
 */
package flo.stubs;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public final class NetToolServer implements Closeable {

    private final ServerSocket socket;

    private NetToolServer(ServerSocket socket) {
        this.socket = socket;
    }

    /** Listens on 127.0.0.1, any free port. */
    public static NetToolServer start() throws IOException {
        NetToolServer server = new NetToolServer(new ServerSocket(0, 50, InetAddress.getByName(FloServer.HOST)));
        daemon("net-tool-accept", server::acceptLoop).start();
        return server;
    }

    /** host:port, as the netToolServer endpoint hands it out. */
    public String address() {
        return FloServer.HOST + ":" + socket.getLocalPort();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                daemon("net-tool-read", () -> drain(client)).start();
                daemon("net-tool-write", () -> fill(client)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void drain(Socket client) {
        byte[] buffer = new byte[8192];
        try (InputStream in = client.getInputStream()) {
            while (in.read(buffer) >= 0) {
                // dropped: only the rate matters
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private static void fill(Socket client) {
        byte[] zeros = new byte[8192];
        try {
            OutputStream out = client.getOutputStream();
            while (!client.isClosed()) {
                out.write(zeros);
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private static Thread daemon(String name, Runnable body) {
        Thread thread = new Thread(body, name);
        thread.setDaemon(true);
        return thread;
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
