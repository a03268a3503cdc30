package com.lanteza.util;

public class FLVUtils
{
	/**
	 * Stand-in: replace(int, String) stands where the code hides its own strings from a reader. The
	 * hidden text is not decoded here; replace returns its String argument unchanged.
	 */
	public static String replace(int key, String value)
	{
		return value;
	}

	/**
	 * Name of an IVHost CODEC_AUDIO_* id. 1 and 9 each stand for two codecs and take both names.
	 */
	public static String audioCodecToString(int codec)
	{
		switch (codec)
		{
			case 0: return "PCM_BE";
			case 1: return "PCM_SWF/AC3";
			case 2: return "MP3";
			case 3: return "PCM_LE";
			case 4: return "NELLYMOSER_16MONO";
			case 5: return "NELLYMOSER_8MONO";
			case 6: return "NELLYMOSER";
			case 7: return "G711_ALAW";
			case 8: return "G711_MULAW";
			case 9: return "RESERVED/VORBIS";
			case 10: return "AAC";
			case 11: return "SPEEX";
			case 15: return "MP3_8";
		}
		return "UNKNOWN";
	}

	/**
	 * Name of an IVHost CODEC_VIDEO_* id.
	 */
	public static String videoCodecToString(int codec)
	{
		switch (codec)
		{
			case 2: return "SPARK";
			case 3: return "SCREEN";
			case 4: return "VP6";
			case 5: return "VP6A";
			case 6: return "SCREEN2";
			case 7: return "H264";
			case 8: return "VP8";
			case 9: return "H263";
			case 10: return "MPEG4";
			case 11: return "MPEG2";
		}
		return "UNKNOWN";
	}
}
