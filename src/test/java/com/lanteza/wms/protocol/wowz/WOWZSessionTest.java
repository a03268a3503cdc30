/*
 * Tests WOWZSession header framing and the StreamUtils path that writes media through it. Headers
 * are written and parsed back for each flag. A sender's wrapWrite output is replayed into a
 * receiver that applies protocol messages and counts data messages. Handshake signatures are
 * checked for client and server versions. WowzOut gives StreamUtils.packetOutput a byte buffer
 * with its own session and a protocol the test can switch.
 */
package com.lanteza.wms.protocol.wowz;

import static org.junit.Assert.*;

import com.lanteza.wms.amf.AMFObj;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.netconnection.NetConnectionHandshake;
import com.lanteza.wms.stream.MediaStream;
import com.lanteza.wms.transport.model.IConnectionOutputStream;
import com.lanteza.wms.util.StreamUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class WOWZSessionTest
{
	/**
	 * An in-memory IConnectionOutputStream. packetOutput writes to it with protocol 4 and writes
	 * nothing once the test sets protocol to 1.
	 */
	static class WowzOut extends ByteArrayOutputStream implements IConnectionOutputStream
	{
		WOWZSession session = new WOWZSession(WOWZUtils.VERSION_1, WOWZUtils.TYPE_CLIENT);
		int protocol = 4;

		public WOWZSession getWOWZSession()
		{
			return session;
		}

		public int getProtocol()
		{
			return protocol;
		}
	}

	/**
	 * Builds a type 9 header and lets updateFlags choose the flag bits from the field values.
	 */
	private static WOWZHeader header(int cid, int size, long timecode, boolean abs, int src)
	{
		WOWZHeader h = new WOWZHeader();
		h.cid = cid;
		h.size = size;
		h.timecode = timecode;
		h.isTimecodeAbs = abs;
		h.src = src;
		h.type = 9;
		h.updateFlags();
		return h;
	}

	@Test
	public void headersRoundTripForEachFlag() throws Exception
	{
		WOWZHeader[] headers = { header(3, 10, 20, false, 1), header(300, 10, 20, false, 1), header(3, 70000, 20, false, 1),
				header(3, 10, 1000, false, 1), header(3, 10, 1000, true, 1), header(3, 10, 0x1FFFFFFFFL, true, 1), header(3, 10, 20, false, 300) };
		// Each header differs from the first in one field, and flags lists the bits that field
		// sets: a channel id of 300 sets 1 and a size of 70000 sets 2. A relative timecode of 1000
		// sets 4, an absolute one sets 8, an absolute timecode above 32 bits sets both (12), and a
		// src of 300 sets 16.
		int[] flags = { 0, 1, 2, 4, 8, 12, 16 };
		WOWZSession session = new WOWZSession(1, 0);
		for (int i = 0; i < headers.length; i++)
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int size = session.writeHeader(out, headers[i]);
			byte[] b = out.toByteArray();
			assertEquals(flags[i], headers[i].flags);
			// getHeaderSize, given only the first byte, must agree with the byte count writeHeader
			// returned.
			assertEquals(session.getHeaderSize(b[0]), size);
			WOWZHeader p = session.parseHeader(b, 0, b.length);
			assertEquals(headers[i].cid, p.cid);
			assertEquals(headers[i].size, p.size);
			assertEquals(headers[i].timecode, p.timecode);
			assertEquals(headers[i].isTimecodeAbs, p.isTimecodeAbs);
			assertEquals(headers[i].src, p.src);
			// One byte short, parseHeader returns null rather than a partial header.
			assertNull(session.parseHeader(b, 0, b.length - 1));
		}
	}

	@Test
	public void wrapWriteSendsStartAndInfoToTheOtherSide() throws Exception
	{
		WOWZSession sender = new WOWZSession(1, 0);
		// With an interval of 1, the two wraps also carry protocol messages. The receiver applies
		// them, learning the interval, the time interval and a count of 2 messages and 4 data
		// bytes.
		sender.sendMsgInterval = 1;
		byte[] message = { 3, 0, 0, 5, 0, 0, 2, 0x14, 0, 0, 0, 1, 7, 7 };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		sender.wrapWrite(out, message, 0, message.length);
		sender.wrapWrite(out, message, 0, message.length);

		WOWZSession receiver = new WOWZSession(1, 0);
		byte[] b = out.toByteArray();
		int pos = 0, data = 0;
		while (pos < b.length)
		{
			WOWZHeader h = receiver.parseHeader(b, pos, b.length - pos);
			// The header size comes from the parsed flags. Protocol messages go to
			// handleProtocolMessage and are not counted as data.
			pos += receiver.getHeaderSize(h.flags);
			if (h.isProtocol)
				receiver.handleProtocolMessage(h, b, pos, h.size);
			else
			{
				assertEquals(3, h.cid);
				assertEquals(0x14, h.type);
				assertEquals(1, h.src);
				assertEquals(2, h.size);
				data++;
			}
			pos += h.size;
		}
		assertEquals(2, data);
		assertEquals(1, receiver.otherSideSendMsgInterval);
		assertEquals(WOWZUtils.SENDMSGINFO_TIME_INTERVAL, receiver.otherSideRecvTimeInterval);
		assertEquals(2, receiver.sendLastProtocolCount);
		assertEquals(4, receiver.sendLastProtocolBytes);
	}

	@Test
	public void versionChecksCompareTheSignature()
	{
		byte[] c1 = new byte[1 + 1536];
		System.arraycopy(NetConnectionHandshake.clientHandshakeRTMPFLASH10_wowz1, 0, c1, 1, 1536);
		assertEquals(WOWZUtils.VERSION_1, WOWZUtils.getWOWZClientVersion(c1, 1));
		assertEquals(WOWZUtils.VERSION_NOTSUPPORTED, WOWZUtils.getWOWZServerVersion(c1, 1));
		// Changing one byte of the signature makes the client check fail.
		c1[64]++;
		assertEquals(WOWZUtils.VERSION_NOTSUPPORTED, WOWZUtils.getWOWZClientVersion(c1, 1));
	}

	@Test
	public void packetOutputWritesAbsoluteThenDeltaTimecodes()
	{
		WowzOut out = new WowzOut();
		MediaStream stream = new MediaStream(null, 2);
		AMFObj channel = new AMFObj(6, 0);
		// 1040 follows 1000 and is written as a delta of 40. 900 goes backwards, so it is written
		// as an absolute timecode again.
		long[] times = { 1000, 1040, 900 };
		for (long ts : times)
			assertTrue(StreamUtils.packetOutput(out, stream, new AMFPacket(8, ts, new byte[] { 1, 2, 3 }), ts, channel, null, 0) > 0);

		WOWZSession reader = new WOWZSession(1, 0);
		byte[] b = out.toByteArray();
		long[] expected = { 1000, 40, 900 };
		boolean[] abs = { true, false, true };
		int pos = 0, i = 0;
		while (pos < b.length)
		{
			WOWZHeader h = reader.parseHeader(b, pos, b.length - pos);
			pos += reader.getHeaderSize(h.flags) + h.size;
			if (h.isProtocol)
				continue;
			assertEquals(6, h.cid);
			assertEquals(2, h.src);
			assertEquals(3, h.size);
			assertEquals(expected[i], h.timecode);
			assertEquals(abs[i++], h.isTimecodeAbs);
		}
		assertEquals(3, i);

		// With protocol 1, packetOutput writes nothing and returns 0.
		out.protocol = 1;
		assertEquals(0, StreamUtils.packetOutput(out, stream, new AMFPacket(8, 950, new byte[1]), 950, channel, null, 0));
	}
}
