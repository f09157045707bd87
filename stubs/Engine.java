// Stand-in for the gen and emfe engine programs, which cannot be had here. It renders nothing: it
// listens on the host and port of its CommandQueue=HOST:<host>:<port> argument, prints a ready
// line once it listens, prints one line per command packet (2-byte big-endian length, ISO-8859-1
// text) carrying the packet's text, takes a new connection after one is closed, and exits with 0
// after the SHUTDOWN command.
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class Engine {
    private static final String QUEUE = "CommandQueue=HOST:";

    public static void main(String[] args) throws IOException {
        System.out.println("ENG0147I Started with " + String.join(" ", args));
        String queue = null;
        for (String arg : args) {
            if (arg.startsWith(QUEUE)) {
                queue = arg.substring(QUEUE.length());
            }
        }
        if (queue == null) {
            System.out.println("ENG0001E No " + QUEUE + "<host>:<port> argument");
            System.exit(2);
        }
        int colon = queue.lastIndexOf(':');
        try (ServerSocket server = new ServerSocket()) {
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(queue.substring(0, colon),
                Integer.parseInt(queue.substring(colon + 1))));
            System.out.println("ENG0146I Ready for commands on " + queue);
            while (true) {
                try (Socket socket = server.accept()) {
                    DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                    while (true) {
                        int length;
                        try {
                            length = in.readUnsignedShort();
                        } catch (EOFException closed) {
                            break;
                        }
                        byte[] packet = new byte[length];
                        in.readFully(packet);
                        String text = new String(packet, StandardCharsets.ISO_8859_1);
                        System.out.println("ENG0148I " + text);
                        if (text.equals("SHUTDOWN")) {
                            return;
                        }
                    }
                }
            }
        }
    }
}
