package com.g1.adapter.protocols;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class PacketHandlerImplTest {
    @Test
    public void framesTrimmedTextAndRefusesEmptyPackets() throws Exception {
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        final PacketHandlerImpl handler = new PacketHandlerImpl(stream);
        handler.send(" QUIT\n");
        assertArrayEquals(new byte[] {0, 4, 'Q', 'U', 'I', 'T'}, stream.toByteArray());

        final String longPacket = new String(new char[300]).replace('\0', 'x');
        stream.reset();
        handler.send(longPacket);
        assertEquals(0x01, stream.toByteArray()[0]);
        assertEquals(0x2C, stream.toByteArray()[1]);
        assertEquals(302, stream.size());

        stream.reset();
        try {
            handler.send(" \t ");
            fail("Sent an empty packet");
        } catch (IllegalArgumentException expected) {
        }
        assertEquals(0, stream.size());
    }
}
