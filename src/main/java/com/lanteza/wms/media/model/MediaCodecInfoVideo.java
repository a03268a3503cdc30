/*
 * Holds the video properties of a codec configuration (coded frame size, display size, profile,
 * level and frame rate) on top of the fields kept by MediaCodecInfoBase, and exposes them through
 * ICodecConfigInfoVideo. deepCopy, equals and hashCode each handle the base class first and then
 * the seven video fields. serialize and deserialize write and read a fixed binary layout after the
 * base layout, so getSerializeSize, serialize and deserialize must keep the same field order.
 * toString and toCodecsStr turn the codec id, profile and level into text.
 */
package com.lanteza.wms.media.model;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.FLVUtils;
import com.lanteza.wms.media.h264.H264Utils;
import com.lanteza.wms.vhost.IVHost;

public class MediaCodecInfoVideo extends MediaCodecInfoBase implements ICodecConfigInfoVideo
{
	/**
	 * Coded frame size; getFrameWidth and getFrameHeight return these same fields, while the
	 * display size is kept separately. All fields start at zero, which toCodecsStr's case 7 treats
	 * as an unset profile or level.
	 */
	protected int videoWidth = 0;
	protected int videoHeight = 0;
	protected int displayWidth = 0;
	protected int displayHeight = 0;
	protected int videoProfile = 0;
	protected int videoLevel = 0;
	/**
	 * Serialized as its raw 64-bit pattern, so it round-trips exactly; it stays 0.0 when a version
	 * 1 buffer is read into a fresh instance.
	 */
	protected double frameRate = 0.0;
	
    public MediaCodecInfoVideo()
    {
    	// The content type is a base class field; setting it here marks this info as video
    	// content.
    	type = IVHost.CONTENTTYPE_VIDEO;
    }

    /**
     * Copies the base fields first, then every video field; all are primitives, so the copy shares
     * no state with src.
     */
    public void deepCopy(MediaCodecInfoVideo src)
    {
    	super.deepCopy(src);
    	this.videoWidth = src.videoWidth;
    	this.videoHeight = src.videoHeight;
    	this.displayWidth = src.displayWidth;
    	this.displayHeight = src.displayHeight;
    	this.videoProfile = src.videoProfile;
    	this.videoLevel = src.videoLevel;
    	this.frameRate = src.frameRate;
    }

    /**
     * The base comparison runs first and short-circuits, so the video fields are only compared
     * when the base fields already match.
     */
    public boolean equals(MediaCodecInfoVideo src)
    {
    	return super.equals(src) &&
    			this.videoWidth == src.videoWidth &&
    			this.videoHeight == src.videoHeight &&
    			this.displayWidth == src.displayWidth &&
    			this.displayHeight == src.displayHeight &&
    			this.videoProfile == src.videoProfile &&
    			this.videoLevel == src.videoLevel &&
    			this.frameRate == src.frameRate;
    }
    
    
	@Override
	public int hashCode()
	{
		// Folds with the multiplier 31, seeded with the base hash, over the same fields equals
		// compares.
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + videoWidth;
		result = prime * result + videoHeight;
		result = prime * result + displayWidth;
		result = prime * result + displayHeight;
		result = prime * result + videoProfile;
		result = prime * result + videoLevel;
        long temp;
        // Hashing the bit pattern instead of casting keeps the fraction: 29.97 and 29.0 would both
        // cast to 29.
        temp = Double.doubleToLongBits(frameRate);
        // high and low halves of the frame rate bits are mixed in separately
        result = prime * result + (int) (temp >>> 32);
        result = prime * result + (int) temp;
		return result;
	}

	public int getVideoWidth()
	{
		return videoWidth;
	}

	public void setVideoWidth(int videoWidth)
	{
		this.videoWidth = videoWidth;
	}

	public int getVideoHeight()
	{
		return videoHeight;
	}

	public void setVideoHeight(int videoHeight)
	{
		this.videoHeight = videoHeight;
	}

	public int getVideoProfile()
	{
		return videoProfile;
	}

	public void setVideoProfile(int videoProfile)
	{
		this.videoProfile = videoProfile;
	}

	public int getVideoLevel()
	{
		return videoLevel;
	}

	public void setVideoLevel(int videoLevel)
	{
		this.videoLevel = videoLevel;
	}

	/*
	 * Streaming methods
	 */
	
	@Override
	public int getSerializeSize()
	{
		// videoWidth, videoHeight, displayWidth, displayHeight, videoProfile, videoLevel, frameRate
		return super.getSerializeSize() + 6*4 + 1*8;
	}
	
	/**
	 * Writes the base layout first and continues from the offset it returns, then six 4-byte ints
	 * in declaration order and the 8-byte frame-rate bits. That is 32 bytes beyond the base,
	 * matching getSerializeSize. Returns the offset just past the data: starting at 0 with a
	 * 20-byte base, it returns 52. The caller must supply a buffer with that much room.
	 */
	@Override
	public int serialize(byte[] b, int offset)
	{
		int offs = offset;

		offs = super.serialize(b, offs);
		BufferUtils.intToByteArray(videoWidth, b, offs, 4);
		offs += 4;
		BufferUtils.intToByteArray(videoHeight, b, offs, 4);
		offs += 4;
		BufferUtils.intToByteArray(displayWidth, b, offs, 4);
		offs += 4;
		BufferUtils.intToByteArray(displayHeight, b, offs, 4);
		offs += 4;
		BufferUtils.intToByteArray(videoProfile, b, offs, 4);
		offs += 4;
		BufferUtils.intToByteArray(videoLevel, b, offs, 4);
		offs += 4;
		
		// The frame rate is always written, although deserialize reads it back only for version 2
		// and later.
		BufferUtils.longToByteArray(Double.doubleToLongBits(frameRate), b, offs, 8);
		offs += 8;

		return offs;
	}
	
	public byte[] serialize()
	{
		// Sizing from getSerializeSize makes the buffer exactly fit what serialize(b, 0) writes.
		byte[] b = new byte[getSerializeSize()];
		serialize(b, 0);
		return b;
	}

	/**
	 * Mirrors serialize: base fields first, then the six ints in the same order. size is compared
	 * with the running absolute offset, so it acts as the end position in b rather than a count
	 * from offset. When the frame rate is absent, frameRate keeps the value it held before the
	 * call.
	 */
	@Override
	public int deserialize(byte[] b, int offset, int size)
	{
		int offs = offset;

		offs = super.deserialize(b, offs, size);
		videoWidth = BufferUtils.byteArrayToInt(b, offs, 4);
		offs += 4;
		videoHeight = BufferUtils.byteArrayToInt(b, offs, 4);
		offs += 4;
		displayWidth = BufferUtils.byteArrayToInt(b, offs, 4);
		offs += 4;
		displayHeight = BufferUtils.byteArrayToInt(b, offs, 4);
		offs += 4;
		videoProfile = BufferUtils.byteArrayToInt(b, offs, 4);
		offs += 4;
		videoLevel = BufferUtils.byteArrayToInt(b, offs, 4);
		offs += 4;
		
		// frame rate is only present from version 2 on
		if (version > 1 && offs+8 <= size)
		{
			frameRate = Double.longBitsToDouble(BufferUtils.byteArrayToLong(b, offs, 8));
			offs += 8;
		}
		
		return offs;
	}

	@Override
	public int getDisplayWidth()
	{
		return displayWidth;
	}

	public void setDisplayWidth(int displayWidth)
	{
		this.displayWidth = displayWidth;
	}

	@Override
	public int getDisplayHeight()
	{
		return displayHeight;
	}

	public void setDisplayHeight(int displayHeight)
	{
		this.displayHeight = displayHeight;
	}

	@Override
	public double getFrameRate()
	{
		return frameRate;
	}

	public void setFrameRate(double frameRate)
	{
		this.frameRate = frameRate;
	}

	@Override
	public String toString()
	{
	    // For H.264, profile and level are printed as names from H264Utils; for other codecs they
	    // are printed as plain numbers. The arguments follow in this order: codec name, profile,
	    // level, frame size, display size, frame rate.
	    return String.format(Base64.split("", 5), FLVUtils.videoCodecToString(codecId),codecId == IVHost.CODEC_VIDEO_H264 ? H264Utils.profileIDCToString(videoProfile) : videoProfile + "",codecId == IVHost.CODEC_VIDEO_H264 ? H264Utils.levelIDCToString(videoLevel) : videoLevel+ "",videoWidth,videoHeight,displayWidth,displayHeight,frameRate);
	}

	@Override
	public String toCodecsStr()
	{
		// Each codec id from 2 to 11 picks its own fixed string; any other id keeps this default.
		String str = Base64.split("", 1961);

		switch (getCodecId())
		{
		case 2:
			str = FLVUtils.replace(238, "");
			break;
		case 3:
			str = Base64.split("", 1037);
			break;
		case 4:
			str = FLVUtils.replace(575, "");
			break;
		case 5:
			str = FLVUtils.replace(95, "");
			break;
		case 6:
			str = Base64.split("", 47);
			break;
		case 7:
			// Case 7 builds its string from the numeric profile and level when both are positive,
			// appended with no separator: profile 66 and level 30 append "6630". If either is
			// zero, a fixed string is used instead.
			int videoLevel = getVideoLevel();
			int videoProfile = getVideoProfile();
			if (videoLevel > 0 && videoProfile > 0)
			{
				str = FLVUtils.replace(875, "") + videoProfile + "" + videoLevel;
			}
			else
			{
				str = FLVUtils.replace(11, "");
			}
			break;
		case 8:
			str = Base64.split("", 74);
			break;
		case 9:
			str = FLVUtils.replace(87, "");
			break;
		case 10:
			str = FLVUtils.replace(-24, "");
			break;
		case 11:
			str = Base64.split("", 83);
			break;
		}

		return str;
	}

	/**
	 * The interface getters are views of the same fields: frame size is the coded
	 * videoWidth/videoHeight, and getCodec returns the base codecId.
	 */
	@Override
	public int getFrameWidth()
	{
		return videoWidth;
	}

	@Override
	public int getFrameHeight()
	{
		return videoHeight;
	}

	@Override
	public int getProfile()
	{
		return videoProfile;
	}

	@Override
	public int getLevel()
	{
		return videoLevel;
	}

	@Override
	public int getCodec()
	{
		return codecId;
	}

}
