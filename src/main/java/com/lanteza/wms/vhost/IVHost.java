package com.lanteza.wms.vhost;

/**
 * Constants used on VHosts.
 *
 */
public class IVHost
{
	/**
	 * Two values each map to MPEG-2 video, AAC and MP3, so code that tests for these stream types
	 * must check both.
	 */
	public static final int STREAMTYPE_VIDEO_H264 = 0x1b;
	public static final int STREAMTYPE_VIDEO1_MPEG2 = 0x02;
	public static final int STREAMTYPE_VIDEO2_MPEG2 = 0x80;
	public static final int STREAMTYPE_VIDEO_MPEG4 = 0x10;
	
	public static final int STREAMTYPE_AUDIO_AAC_1 = 0x0f;
	public static final int STREAMTYPE_AUDIO_AAC_2 = 0x11;
	public static final int STREAMTYPE_AUDIO_MP3_1 = 0x03;
	public static final int STREAMTYPE_AUDIO_MP3_2 = 0x04;
	public static final int STREAMTYPE_PRIVATE_DATA = 0x06;
	public static final int STREAMTYPE_AUDIO_AC3_ATSC = 0x81;
	public static final int STREAMTYPE_AUDIO_EAC3_ATSC = 0x87;


	/**
	 * CODEC_VIDEO_H264 is 7, the value written into the low nibble of the video tag byte by
	 * RTPUtils.
	 */
	public static final int CODEC_VIDEO_UNKNOWN = -1;
	public static final int CODEC_VIDEO_SPARK = 2;
	public static final int CODEC_VIDEO_SCREEN = 3;
	public static final int CODEC_VIDEO_VP6 = 4;
	public static final int CODEC_VIDEO_VP6A = 5;
	public static final int CODEC_VIDEO_SCREEN2 = 6;
	public static final int CODEC_VIDEO_H264 = 7;
	public static final int CODEC_VIDEO_VP8 = 8;
	public static final int CODEC_VIDEO_H263 = 9;
	public static final int CODEC_VIDEO_MPEG4 = 10;	
	public static final int CODEC_VIDEO_MPEG2 = 11;
	
	public static final int CODEC_AUDIO_UNKNOWN = -1;
	public static final int CODEC_AUDIO_PCM_BE = 0;
	/**
	 * PCM_SWF and AC3 share 1, and RESERVED and VORBIS share 9. A switch cannot list both names of
	 * a pair as separate cases, and the value alone cannot tell them apart.
	 */
	public static final int CODEC_AUDIO_PCM_SWF = 1;
	public static final int CODEC_AUDIO_AC3 = 1;
	public static final int CODEC_AUDIO_MP3 = 2;
	public static final int CODEC_AUDIO_PCM_LE = 3;
	public static final int CODEC_AUDIO_NELLYMOSER_16MONO = 4;
	public static final int CODEC_AUDIO_NELLYMOSER_8MONO = 5;
	public static final int CODEC_AUDIO_NELLYMOSER = 6;
	public static final int CODEC_AUDIO_G711_ALAW = 7;
	public static final int CODEC_AUDIO_G711_MULAW = 8;
	public static final int CODEC_AUDIO_RESERVED = 9;
	public static final int CODEC_AUDIO_VORBIS = 9;
	public static final int CODEC_AUDIO_AAC = 10;
	public static final int CODEC_AUDIO_SPEEX = 11;
	public static final int CODEC_AUDIO_MP3_8 = 15;

	
	/**
	 * Uknown message
	 */
	public static final byte CONTENTTYPE_UKNOWN = 0x00;
	/**
	 * These values are message type ids; 0x08 and 0x09 mark audio and video messages.
	 */
	public static final byte CONTENTTYPE_SETCHUNKSIZE = 0x01;
	/**
	 * Used for keep-alive.
	 */
	public static final byte CONTENTTYPE_WATCHDOG = 0x03;
	public static final byte CONTENTTYPE_BUFFERSIZE = 0x04;
	public static final byte CONTENTTYPE_ACKBANDWIDTH = 0x05;
	/**
	 * Bandwidth allowed for all the streams.
	 */
	public static final byte CONTENTTYPE_SETBANDWIDTH = 0x06;

	/**
	 * Messages of this type are audio data (raw bullet wire) from the server.
	 */
	public static final byte CONTENTTYPE_AUDIO = 0x08;
	public static final byte CONTENTTYPE_VIDEO = 0x09;
	/**
	 * Messages of this type are data (raw bullet wire) from the server.
	 */
	public static final byte CONTENTTYPE_DATA = 0x12;
	/**
	 * The 0 and 3 suffixes pair each message kind with its AMF0 and AMF3 type id. DATA equals
	 * DATA0, SHAREDOBJECTS equals SHAREDOBJECTS0, and FUNCTION equals FUNCTION0.
	 */
	public static final byte CONTENTTYPE_DATA0 = 0x12;
	public static final byte CONTENTTYPE_DATA3 = 0x0f;
	/**
	 * Messages of this type are shared objects (raw bullet wire) from the server.  
	 * This type is used for both shared objects and remote shared objects.
	 */
	public static final byte CONTENTTYPE_SHAREDOBJECTS = 0x13;
	public static final byte CONTENTTYPE_SHAREDOBJECTS0 = 0x13;
	public static final byte CONTENTTYPE_SHAREDOBJECTS3 = 0x10;
	/**
	 * Messages of this type are function calls (raw bullet wire) from the server.  
	 * This type is used for function calls.
	 */
	public static final byte CONTENTTYPE_FUNCTION = 0x14;
	public static final byte CONTENTTYPE_FUNCTION0 = 0x14;
	public static final byte CONTENTTYPE_MEDIACHUNK = 0x16;
	public static final byte CONTENTTYPE_FUNCTION3 = 0x11;
	
	
	/**
	 * Cast to byte because 0x7f is written as an int literal; it is the largest positive byte
	 * value.
	 */
	public static final byte CONTENTTYPE_PLAYCALLBACK = (byte)0x7f;
}
