/*
 * Tests the media codec-info classes and the H.264 helpers in RTPUtils and CodecConfigInfoUtils.
 * The u and ue helpers append bits to a shared StringBuilder as fixed-width and Exp-Golomb fields.
 * sps pads, escapes and prefixes those bits into an SPS NAL unit, then clears the builder, so each
 * SPS must be written completely and turned into bytes before the next one starts. parse wraps
 * that SPS and a fixed PPS into a codec config record and hands it to the parser.
 */
package com.lanteza.wms.media;

import static org.junit.Assert.*;

import com.lanteza.wms.media.model.CodecConfigInfoUtils;
import com.lanteza.wms.media.model.ICodecConfigInfoVideo;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;
import com.lanteza.wms.util.RTPUtils;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaTest
{
	private StringBuilder bits = new StringBuilder();

	/**
	 * Appends the n low bits of v, most significant first; u(3, 5) appends 101.
	 */
	private void u(int n, long v)
	{
		for (int i = n - 1; i >= 0; i--)
			bits.append((v >> i) & 1);
	}

	/**
	 * Unsigned Exp-Golomb: v + 1 is written in 2k - 1 bits, where k is its bit length, giving k -
	 * 1 leading zeros. ue(0) writes 1, ue(2) writes 011 and ue(4) writes 00101.
	 */
	private void ue(int v)
	{
		u(2 * (32 - Integer.numberOfLeadingZeros(v + 1)) - 1, v + 1);
	}

	// the SPS NAL unit of the bits written: stop bit, then 00 00 0x (x <= 3) escaped as 00 00 03 0x
	private byte[] sps()
	{
		// Appends the stop bit and zeros up to the next byte boundary. A length that is already a
		// multiple of 8 still gets a full 10000000 byte.
		bits.append("10000000", 0, 8 - bits.length() % 8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The header byte is written first, outside the escaping loop.
		out.write(0x67);
		int zeros = 0;
		for (int i = 0; i < bits.length(); i += 8)
		{
			int b = Integer.parseInt(bits.substring(i, i + 8), 2);
			if (zeros == 2 && b <= 3)
			{
				out.write(3);
				// The run restarts after an escape, so the escaped byte itself, if it is 0, counts
				// as the first zero of a new run.
				zeros = 0;
			}
			zeros = b == 0 ? zeros + 1 : 0;
			out.write(b);
		}
		bits.setLength(0);
		return out.toByteArray();
	}

	private static ICodecConfigInfoVideo parse(int codecId, byte[] sps)
	{
		// Passing null as the third argument makes the record take its profile bytes from the SPS,
		// as codecConfigPacket checks.
		return CodecConfigInfoUtils.parseCodecConfigInfoVideo(codecId, RTPUtils.formatH264CodecConfig(sps, Arrays.asList(new byte[] {0x68, (byte)0xce}), null));
	}

	@Test
	public void codecInfoRoundTrip()
	{
		MediaCodecInfoAudio a = new MediaCodecInfoAudio();
		a.setCodecId(10);
		a.setCodecConfig(new byte[] {0x12, 0x10});
		a.setAudioSampleFrequency(44100);
		a.setAudioChannels(2);
		a.setAudioSamplesPerFrame(1024);
		a.setAudioObjectType(2);
		byte[] b = a.serialize();
		MediaCodecInfoAudio a2 = new MediaCodecInfoAudio();
		// deserialize returns the number of bytes it consumed, which must be the whole serialized
		// record.
		assertEquals(b.length, a2.deserialize(b, 0, b.length));
		assertTrue(a.equals(a2));
		assertEquals(a.hashCode(), a2.hashCode());
		a2.deepCopy(a);
		assertTrue(a.equals(a2));
		// Changing a2's config byte makes the two unequal, so deepCopy gave a2 its own array
		// rather than sharing a's.
		a2.getCodecConfig()[0] = 0;
		assertFalse(a.equals(a2));

		MediaCodecInfoVideo v = new MediaCodecInfoVideo();
		v.setCodecId(7);
		v.setVideoWidth(1280);
		v.setVideoHeight(720);
		v.setDisplayWidth(1280);
		v.setFrameRate(29.97);
		b = v.serialize();
		MediaCodecInfoVideo v2 = new MediaCodecInfoVideo();
		assertEquals(b.length, v2.deserialize(b, 0, b.length));
		assertTrue(v.equals(v2));
		assertEquals(v.hashCode(), v2.hashCode());
		v2 = new MediaCodecInfoVideo();
		v2.deepCopy(v);
		assertTrue(v.equals(v2));

		// a version-1 record carries no frame rate
		b[0] = 1;
		v2 = new MediaCodecInfoVideo();
		// A version-1 read stops 8 bytes short of the end, the size of the frame-rate double, and
		// leaves the other fields intact.
		assertEquals(b.length - 8, v2.deserialize(b, 0, b.length));
		assertEquals(720, v2.getVideoHeight());
		assertEquals(0.0, v2.getFrameRate(), 0.0);
	}

	@Test
	public void codecConfigInfoVideo()
	{
		// High 3.1, scaling list 0 ended at once by delta -8, 1920x1088 cropped by 4 (x2) to 1080,
		// extended SAR 4:3, 60000 / (2 * 1001) fps; num_units_in_tick lands byte-aligned: 00 00 03 03
		u(8, 100); u(8, 0); u(8, 31); ue(0);
		ue(1); ue(0); ue(0); u(1, 0); u(1, 1); u(1, 1); ue(16); u(7, 0);
		ue(0); ue(0); ue(2); ue(4); u(1, 0); ue(119); ue(67); u(1, 1); u(1, 1);
		u(1, 1); ue(0); ue(0); ue(0); ue(4);
		u(1, 1); u(1, 1); u(8, 255); u(16, 4); u(16, 3); u(1, 1); u(1, 0); u(1, 0); u(1, 0);
		u(1, 1); u(32, 1001); u(32, 60000); u(1, 1);
		ICodecConfigInfoVideo info = parse(7, sps());
		// The display width is the frame width scaled by the sample aspect, with the height
		// unchanged: 1920 * 4 / 3 = 2560.
		assertArrayEquals(new int[] {1920, 1080, 2560, 1080, 100, 31, 7}, new int[] {info.getFrameWidth(), info.getFrameHeight(), info.getDisplayWidth(), info.getDisplayHeight(), info.getProfile(), info.getLevel(), info.getCodec()});
		assertEquals(60000 / 2002.0, info.getFrameRate(), 1e-9);

		// Main 4.0 interlaced 1440x1088 cropped by 2 (x4) to 1080, SAR 4:3 (idc 14), poc type 1, no timing
		u(8, 77); u(8, 0); u(8, 40); ue(0);
		ue(0); ue(1); u(1, 0); ue(16); ue(0); ue(1); ue(1);
		ue(2); u(1, 0); ue(89); ue(33); u(1, 0); u(1, 0); u(1, 1);
		u(1, 1); ue(0); ue(0); ue(0); ue(2);
		u(1, 1); u(1, 1); u(8, 14); u(1, 0); u(1, 0); u(1, 0); u(1, 0);
		info = parse(7, sps());
		// The same scaling holds here: 1440 * 4 / 3 = 1920.
		assertArrayEquals(new int[] {1440, 1080, 1920, 1080, 77, 40}, new int[] {info.getFrameWidth(), info.getFrameHeight(), info.getDisplayWidth(), info.getDisplayHeight(), info.getProfile(), info.getLevel()});
		assertEquals(0.0, info.getFrameRate(), 0.0);

		// Codec id 8 yields null.
		assertNull(parse(8, new byte[] {0x67, 77, 0, 40}));
		assertNull(CodecConfigInfoUtils.parseCodecConfigInfoVideo(7, new byte[] {1, 77, 0, 40, (byte)0xff, (byte)0xe1, 0, 4, 0x67, 77}));
	}

	@Test
	public void codecConfigPacket()
	{
		byte[] sps = {0x67, 0x42, (byte)0xc0, 0x1e, 0x11};
		List<byte[]> pps = Arrays.asList(new byte[] {0x68, (byte)0xce, 0x3c, (byte)0x80});
		assertArrayEquals(new byte[] {0x17, 0, 0, 0, 0, 1, 0x42, (byte)0xc0, 0x1e, (byte)0xff, (byte)0xe1, 0, 5, 0x67, 0x42, (byte)0xc0, 0x1e, 0x11, 1, 0, 4, 0x68, (byte)0xce, 0x3c, (byte)0x80},
				RTPUtils.formatH264CodecConfigPacket(sps, pps, null));
		// A three-byte profile argument replaces the three bytes after the first. A two-byte
		// argument is ignored and the SPS bytes are used.
		assertArrayEquals(new byte[] {0x64, 0, 0x28}, Arrays.copyOfRange(RTPUtils.formatH264CodecConfig(sps, pps, new byte[] {0x64, 0, 0x28}), 1, 4));
		assertArrayEquals(new byte[] {0x42, (byte)0xc0, 0x1e}, Arrays.copyOfRange(RTPUtils.formatH264CodecConfig(sps, pps, new byte[] {0x64, 0}), 1, 4));
	}
}
