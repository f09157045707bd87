/*
 * Tests that PacketHandlerImpl writes each packet as a two-byte big-endian length followed by
 * trimmed ISO-8859-1 text. They also check that blank or unencodable text is refused with nothing
 * written. A separate test runs separate handlers on four threads at once, each checking that
 * every packet it sends comes back whole.
 */
package com.g1.adapter.protocols;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

public class PacketHandlerImplTest {
    @Test
    public void framesTrimmedTextAndRefusesEmptyPackets() throws Exception {
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        final PacketHandlerImpl handler = new PacketHandlerImpl(stream);
        handler.send(" QUIT\n");
        // The leading space and trailing newline are trimmed, leaving four bytes, so the header is
        // 0, 4.
        assertArrayEquals(new byte[] {0, 4, 'Q', 'U', 'I', 'T'}, stream.toByteArray());

        final String longPacket = new String(new char[300]).replace('\0', 'x');
        stream.reset();
        handler.send(longPacket);
        // 300 is 0x012C, so the high byte is 0x01, the low byte 0x2C, and the total is 300 plus
        // the 2 header bytes.
        assertEquals(0x01, stream.toByteArray()[0]);
        assertEquals(0x2C, stream.toByteArray()[1]);
        assertEquals(302, stream.size());

        stream.reset();
        try {
            handler.send(" \t ");
            fail("Sent an empty packet");
        } catch (IllegalArgumentException expected) {
        }
        // A refused packet must leave the stream untouched, not even a header.
        assertEquals(0, stream.size());

        // Text that ISO-8859-1 cannot hold leaves no header behind for the next packet to follow.
        try {
            handler.send("COMMENT \u0141\u00f3d\u017a");
            fail("Sent text that ISO-8859-1 cannot hold");
        } catch (IOException expected) {
        }
        assertEquals(0, stream.size());
    }

    @Test
    public void handlersSendFromSeveralThreadsAtOnce() throws Exception {
        final ExecutorService threads = Executors.newFixedThreadPool(4);
        try {
            final List<Future<Void>> sends = new ArrayList<Future<Void>>();
            for (int i = 0; i < 4; i++) {
                final String packet = "COMMENT " + i;
                // Each task builds its own stream and handler in sendMany, so threads share only
                // the handler code.
                sends.add(threads.submit(() -> sendMany(packet)));
            }
            for (Future<Void> send : sends) {
                // get rethrows an assertion failure from a worker, wrapped in ExecutionException,
                // which fails this test.
                send.get();
            }
        } finally {
            threads.shutdown();
        }
    }

    /**
     * Sends the packet many times and checks that each one is framed whole.
     */
    private static Void sendMany(String packet) throws Exception {
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        final PacketHandlerImpl handler = new PacketHandlerImpl(stream);
        for (int i = 0; i < 100000; i++) {
            stream.reset();
            handler.send(packet);
            // Skipping the two header bytes, the rest must decode back to exactly the text sent.
            assertEquals(packet, new String(stream.toByteArray(), 2, stream.size() - 2, "ISO-8859-1"));
        }
        return null;
    }
}
