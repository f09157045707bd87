/*
 * Frames text packets onto a socket stream. Each send trims the text, writes a two-byte big-endian
 * length header and then the ISO-8859-1 bytes, and flushes. One instance wraps one output stream
 * and keeps a packet counter that appears only in debug logs.
 */
package com.g1.adapter.protocols;

import com.g1.adapter.Engine;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class PacketHandlerImpl implements Engine.PacketHandler {
	private static final Log LOGGER = LogFactory.getLog(PacketHandlerImpl.class);

	/**
	 * ISO-8859-1 maps each character to one byte, so the character count put in the header matches
	 * the encoded byte count.
	 */
	private final CharsetEncoder m_encoder = Charset.forName("ISO-8859-1").newEncoder();

	public PacketHandlerImpl(OutputStream stream) {
		if (stream == null) {
			throw new IllegalArgumentException("OutputStream cannot be null");
		}
		m_stream = new DataOutputStream(stream);
		m_Count = 0;
	}

	/**
	 * @inheritDoc
	 */
	public void send(String packet) throws IOException {
		// Null or whitespace-only input is rejected before any byte is written.
		if ((packet == null) || (packet.trim().length() == 0)) {
			throw new IllegalArgumentException("Packet cannot be empty");
		}

		if (packet.trim().length() > 65535) {
			throw new IllegalArgumentException("Packet is too long for 2 byte length");
		}

		String trimmedPacket = packet.trim();

		LOGGER.debug("Sending packet " + m_Count++ + " '" + trimmedPacket + "'");
		int length = trimmedPacket.length();
		// Encoded before the header is written, so text that ISO-8859-1 cannot hold writes nothing.
		final ByteBuffer encoded = m_encoder.encode(CharBuffer.wrap(trimmedPacket));
		// High byte first: for a length of 300 the header is 0x01 then 0x2C (1 * 256 + 44).
		m_stream.write(new byte[] {(byte)(0xFF & (length >> 8)), (byte)(0xFF & length)});
		m_stream.write(encoded.array());
		m_stream.flush();

		// Check actual written length
		final int packetLength = trimmedPacket.length() + HDR_LENGTH;
		// DataOutputStream.size counts every byte written since construction, and that running
		// total is compared with this packet's header plus text.
		if (m_stream.size() < packetLength) {
			throw new IOException("Incomplete packet write, expected: " + packetLength + " actual: " + m_stream.size());
		}
	}

	private final DataOutputStream m_stream;

	private int m_Count;

	/**
	 * Size in bytes of the length prefix.
	 */
	private static final int HDR_LENGTH = 2;
}
