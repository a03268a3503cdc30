/*
 * Holds the codec facts shared by audio and video descriptions: content type, codec id, an
 * optional codec config array, and a version read back from serialized data. It defines the binary
 * record that subclasses extend: one version byte, a 4-byte type, a 4-byte codec id, then a 3-byte
 * config length and the config bytes.
 */
package com.lanteza.wms.media.model;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.wms.vhost.IVHost;

import java.util.Arrays;

public abstract class MediaCodecInfoBase implements IMediaCodecInfo
{
	/**
	 * Stays -1 until deserialize reads it; serialize writes the literal 2 instead of this field.
	 */
	protected int version = -1; 						// 1 byte
	protected int type = -1; 							// 4 bytes
	protected int codecId = -1;							// 4 bytes 
	protected byte[] codecConfig = null;				// 3-byte length followed by data
	
	public MediaCodecInfoBase()
	{
		super();
	}
	
	public void deepCopy(MediaCodecInfoBase mediaCodecInfo)
	{
		// version is not copied, and codecConfig gets its own array, so later changes to either
		// object stay apart.
		this.type = mediaCodecInfo.type;
		this.codecId = mediaCodecInfo.codecId;
		this.codecConfig = null;
		if (mediaCodecInfo.codecConfig != null)
		{
			this.codecConfig = new byte[mediaCodecInfo.codecConfig.length];
			System.arraycopy(mediaCodecInfo.codecConfig, 0, this.codecConfig, 0, this.codecConfig.length);
		}
	}
	
	public boolean equals(MediaCodecInfoBase mediaCodecInfo)
	{
		if (mediaCodecInfo == null)
			return false;

		// Arrays.equals compares config contents and treats two null arrays as equal; version
		// takes no part in the comparison.
		return (type == mediaCodecInfo.type && codecId == mediaCodecInfo.codecId && Arrays.equals(codecConfig, mediaCodecInfo.codecConfig)); 
	}

	public int hashCode()
	{
		final int prime = 31;
		int result = 17;
		result = prime * result + type;
		result = prime * result + codecId;
		result = prime * result + Arrays.hashCode(codecConfig);
		return result;
	}

	public void setType(int type) 
	{
		this.type = type;
	}

	public int getType() 
	{
		return type;
	}
	
	public boolean isAudio() 
	{
		return type == IVHost.CONTENTTYPE_AUDIO;
	}
	
	public boolean isVideo() 
	{
		return type == IVHost.CONTENTTYPE_VIDEO;
	}

	public int getCodecId() {
		return codecId;
	}

	public void setCodecId(int codecId) {
		this.codecId = codecId;
	}

	public byte[] getCodecConfig() {
		return codecConfig;
	}

	public void setCodecConfig(byte[] codecConfig) {
		// Stores the given array itself, without copying it.
		this.codecConfig = codecConfig;
	}

	public int getSerializeSize()
	{
		// The 9 covers version, type and codec id, so a 10-byte config gives 9 + 3 + 10 = 22.
		return 9 + (3 + (codecConfig != null ? codecConfig.length : 0));
	}
	
	public int serialize(byte[] b, int pos)
	{
		b[pos++] = 2;
		BufferUtils.intToByteArray(type, b, pos, 4);
		pos += 4;
		BufferUtils.intToByteArray(codecId, b, pos, 4);
		pos += 4;
		if (codecConfig != null)
		{
			// The length field is three bytes wide, so the config length must fit in 24 bits, at
			// most 16777215 bytes.
			BufferUtils.intToByteArray(codecConfig.length, b, pos, 3);
			pos += 3;
			System.arraycopy(codecConfig, 0, b, pos, codecConfig.length);
			pos += codecConfig.length;
		}
		else
		{
			BufferUtils.intToByteArray(0, b, pos, 3);
			pos += 3;
		}
		return pos;
	}
		
	public int deserialize(byte[] b, int pos, int len)
	{
		version = b[pos];
		pos += 1;
		type = BufferUtils.byteArrayToInt(b, pos, 4);
		pos += 4;
		codecId = BufferUtils.byteArrayToInt(b, pos, 4);
		pos += 4;
		int codecConfigLen = BufferUtils.byteArrayToInt(b, pos, 3);
		pos += 3;
		// A stored length of zero leaves codecConfig as it was before the call instead of
		// resetting it to null.
		if (codecConfigLen > 0)
		{
			codecConfig = new byte[codecConfigLen];
			System.arraycopy(b, pos, codecConfig, 0, codecConfigLen);
			pos += codecConfigLen;
		}
		return pos;
	}
	
	public String toCodecsStr()
	{
		return Base64.split("", 36 - 42);
	}
}
