/*
 * Reads the first SPS of an avcC record to fill a MediaCodecInfoVideo, and names profile and level
 * numbers. decodeAVCC takes the SPS length from bytes 6 and 7 and strips the emulation-prevention
 * bytes into an RBSP. It then walks the RBSP with BitReader in SPS syntax order. Every field must
 * be read, even when dropped, because Exp-Golomb fields have variable length and later positions
 * depend on them. Only the profile, level, chroma format, frame size, cropping, sample aspect
 * ratio and timing are kept.
 */
package com.lanteza.wms.media.h264;

import com.lanteza.wms.media.model.MediaCodecInfoVideo;

public class H264Utils
{
	// sample aspect ratios of aspect_ratio_idc 1 to 16 (width, height)
	private static final int[][] SAR = {{1, 1}, {12, 11}, {10, 11}, {16, 11}, {40, 33}, {24, 11}, {20, 11}, {32, 11}, {80, 33}, {18, 11}, {15, 11}, {64, 33}, {160, 99}, {4, 3}, {3, 2}, {2, 1}};

	/**
	 * Reads an RBSP bit by bit, big-endian.
	 */
	private static class BitReader
	{
		private byte[] data;
		private int pos = 0;

		BitReader(byte[] data)
		{
			this.data = data;
		}

		int u(int n)
		{
			int value = 0;
			for (int i = 0; i < n; i++)
			{
				// pos counts bits from the top of each byte; reading past the array throws.
				value = (value << 1) | ((data[pos >> 3] >> (7 - (pos & 7))) & 1);
				pos++;
			}
			return value;
		}

		int ue()
		{
			int zeros = 0;
			while (u(1) == 0)
				zeros++;
			// Exp-Golomb: the bits 00101 have 2 leading zeros, giving 2^2 - 1 + 1 = 4.
			return (int)((1L << zeros) - 1 + u(zeros));
		}

		int se()
		{
			int value = ue();
			// Odd codes map to positive values and even codes to negative ones: 1 gives 1, 2 gives
			// -1, 3 gives 2.
			return (value & 1) != 0 ? (value + 1) / 2 : -(value / 2);
		}
	}

	/**
	 * Codec info from the first SPS of an AVCDecoderConfigurationRecord (avcC); null when the
	 * avcC is too short to hold an SPS.
	 */
	public static MediaCodecInfoVideo decodeAVCC(byte[] avcC)
	{
		if (avcC.length < 8)
			return null;
		// Bytes 0 to 5 of avcC are the record header and the SPS count; bytes 6 and 7 hold the
		// first SPS length.
		int spsLen = ((avcC[6] & 0xff) << 8) | (avcC[7] & 0xff);
		// Fewer than 4 bytes cannot hold the NAL header and the three fixed bytes read next.
		if (spsLen < 4 || 8 + spsLen > avcC.length)
			return null;

		// the SPS NAL unit without its header byte and emulation-prevention bytes (00 00 03)
		byte[] rbsp = new byte[spsLen - 1];
		int len = 0;
		int zeros = 0;
		// Starts at 9 to skip the NAL header at byte 8; spsLen - 1 is an upper bound, and len
		// counts the bytes kept.
		for (int i = 9; i < 8 + spsLen; i++)
		{
			int b = avcC[i] & 0xff;
			// After two zeros a 03 is dropped and the count resets, so 00 00 03 01 becomes 00 00
			// 01.
			if (zeros >= 2 && b == 3)
			{
				zeros = 0;
				continue;
			}
			zeros = b == 0 ? zeros + 1 : 0;
			rbsp[len++] = (byte)b;
		}

		BitReader r = new BitReader(rbsp);
		int profile = r.u(8);
		r.u(8);
		int level = r.u(8);
		r.ue();
		int chromaFormat = 1;
		boolean separateColourPlane = false;
		switch (profile)
		{
			// Only these profiles carry a chroma format, bit depths and scaling lists; other
			// profiles keep 4:2:0 (1).
			case 100: case 110: case 122: case 244: case 44: case 83: case 86: case 118: case 128: case 138: case 139: case 134: case 135:
				chromaFormat = r.ue();
				if (chromaFormat == 3)
					separateColourPlane = r.u(1) == 1;
				r.ue();
				r.ue();
				r.u(1);
				if (r.u(1) == 1)
				{
					for (int i = 0; i < (chromaFormat != 3 ? 8 : 12); i++)
					{
						if (r.u(1) == 0)
							continue;
						int lastScale = 8;
						int nextScale = 8;
						// The first 6 lists have 16 entries and the rest 64; a list stops early
						// once nextScale reaches 0.
						for (int j = 0; j < (i < 6 ? 16 : 64) && nextScale != 0; j++)
						{
							nextScale = (lastScale + r.se() + 256) % 256;
							if (nextScale != 0)
								lastScale = nextScale;
						}
					}
				}
				break;
		}
		r.ue();
		int pocType = r.ue();
		if (pocType == 0)
			r.ue();
		else if (pocType == 1)
		{
			r.u(1);
			r.se();
			r.se();
			int cycle = r.ue();
			for (int i = 0; i < cycle; i++)
				r.se();
		}
		r.ue();
		r.u(1);
		int widthMbs = r.ue() + 1;
		int heightMapUnits = r.ue() + 1;
		int frameMbsOnly = r.u(1);
		if (frameMbsOnly == 0)
			r.u(1);
		r.u(1);

		int width = widthMbs * 16;
		// Height doubles when frame_mbs_only is 0; for 1080p, 120 and 68 units give 1920 x 1088
		// before cropping.
		int height = (2 - frameMbsOnly) * heightMapUnits * 16;
		if (r.u(1) == 1)
		{
			int cropUnitX = 1;
			int cropUnitY = 2 - frameMbsOnly;
			if (!separateColourPlane && chromaFormat != 0)
			{
				cropUnitX = chromaFormat == 3 ? 1 : 2;
				cropUnitY *= chromaFormat == 1 ? 2 : 1;
			}
			// Crop offsets are counted in crop units: a bottom crop of 4 in 4:2:0 progressive
			// removes 8 rows, so 1088 becomes 1080.
			width -= (r.ue() + r.ue()) * cropUnitX;
			height -= (r.ue() + r.ue()) * cropUnitY;
		}

		int sarWidth = 1;
		int sarHeight = 1;
		double frameRate = 0.0;
		if (r.u(1) == 1)
		{
			if (r.u(1) == 1)
			{
				int aspectRatio = r.u(8);
				if (aspectRatio == 255)
				{
					sarWidth = r.u(16);
					sarHeight = r.u(16);
				}
				else if (aspectRatio >= 1 && aspectRatio <= SAR.length)
				{
					sarWidth = SAR[aspectRatio - 1][0];
					sarHeight = SAR[aspectRatio - 1][1];
				}
			}
			if (r.u(1) == 1)
				r.u(1);
			if (r.u(1) == 1)
			{
				r.u(4);
				if (r.u(1) == 1)
					r.u(24);
			}
			if (r.u(1) == 1)
			{
				r.ue();
				r.ue();
			}
			if (r.u(1) == 1)
			{
				// Each 32-bit field is read as two 16-bit halves; 60000 / (2 * 1001) gives about
				// 29.97.
				long unitsInTick = r.u(16) * 65536L + r.u(16);
				long timeScale = r.u(16) * 65536L + r.u(16);
				if (unitsInTick > 0)
					frameRate = timeScale / (2.0 * unitsInTick);
			}
		}

		MediaCodecInfoVideo info = new MediaCodecInfoVideo();
		info.setCodecId(7);
		info.setCodecConfig(avcC);
		info.setVideoProfile(profile);
		info.setVideoLevel(level);
		info.setVideoWidth(width);
		info.setVideoHeight(height);
		// Width is scaled by the SAR, so 1440 with 4:3 becomes 1920.
		info.setDisplayWidth(sarWidth > 0 && sarHeight > 0 ? width * sarWidth / sarHeight : width);
		info.setDisplayHeight(height);
		info.setFrameRate(frameRate);
		return info;
	}

	/**
	 * Name of an H.264 profile_idc; an unknown profile gives its number.
	 */
	public static String profileIDCToString(int profile)
	{
		switch (profile)
		{
			case 66: return "Baseline";
			case 77: return "Main";
			case 88: return "Extended";
			case 100: return "High";
			case 110: return "High 10";
			case 122: return "High 4:2:2";
			case 244: return "High 4:4:4";
		}
		return Integer.toString(profile);
	}

	/**
	 * Name of an H.264 level_idc: 31 gives "3.1", 9 gives "1b".
	 */
	public static String levelIDCToString(int level)
	{
		if (level == 9)
			return "1b";
		// 31 splits into 3 and 1.
		return (level / 10) + "." + (level % 10);
	}
}
