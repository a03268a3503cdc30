/*
 * Describes an audio codec by adding sample frequency, channel count, samples per frame and object
 * type to the type, codec id and config held by MediaCodecInfoBase. Each method here first
 * delegates to the base for its fields and then handles the four audio ints, so equality, hashing,
 * copying and the binary layout all cover the same fields. In serialized form the four ints follow
 * the base record as 4-byte values in declaration order, and serialize and deserialize must keep
 * that order in step.
 */
package com.lanteza.wms.media.model;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.FLVUtils;
import com.lanteza.wms.media.aac.AACUtils;
import com.lanteza.wms.vhost.IVHost;

public class MediaCodecInfoAudio extends MediaCodecInfoBase
{
	protected int audioSampleFrequency = 0;					// 4 bytes 
	protected int audioChannels = 0;						// 4 bytes 
	protected int audioSamplesPerFrame = 0;					// 4 bytes 
	protected int audioObjectType = 0;						// 4 bytes 
	
	public MediaCodecInfoAudio()
	{
		super();
		// Marks the instance as audio, so isAudio() reports true.
		type = IVHost.CONTENTTYPE_AUDIO;
	}
	
	/**
	 * This overload is picked only when the argument's static type is MediaCodecInfoAudio, and
	 * equals(Object) is not replaced; a null argument returns false through the base check.
	 */
	public boolean equals(MediaCodecInfoAudio mediaCodecInfo)
	{
		if (!super.equals(mediaCodecInfo))
			return false;
		return (audioSampleFrequency == mediaCodecInfo.audioSampleFrequency && audioChannels == mediaCodecInfo.audioChannels && audioSamplesPerFrame == mediaCodecInfo.audioSamplesPerFrame && audioObjectType == mediaCodecInfo.audioObjectType); 
	}
	
	public int hashCode()
	{
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + audioSampleFrequency;
		result = prime * result + audioChannels;
		result = prime * result + audioSamplesPerFrame;
		result = prime * result + audioObjectType;		
		return result;
	}

	public void deepCopy(MediaCodecInfoAudio mediaCodecInfo)
	{
		super.deepCopy(mediaCodecInfo);
		audioSampleFrequency = mediaCodecInfo.audioSampleFrequency;
		audioChannels = mediaCodecInfo.audioChannels;
		audioSamplesPerFrame = mediaCodecInfo.audioSamplesPerFrame;
		audioObjectType = mediaCodecInfo.audioObjectType; 
	}

	public int getAudioSampleFrequency() {
		return audioSampleFrequency;
	}
	public void setAudioSampleFrequency(int audioSampleFrequency) {
		this.audioSampleFrequency = audioSampleFrequency;
	}
	public int getAudioChannels() {
		return audioChannels;
	}
	public void setAudioChannels(int audioChannels) {
		this.audioChannels = audioChannels;
	}
	public int getAudioSamplesPerFrame() {	
		return audioSamplesPerFrame;
	}
	public void setAudioSamplesPerFrame(int audioSamplesPerFrame) {
		this.audioSamplesPerFrame = audioSamplesPerFrame;
	}
	public int getAudioObjectType() {	
		return audioObjectType;
	}
	public void setAudioObjectType(int audioObjectType) {
		this.audioObjectType = audioObjectType;
	}	

	public int getSerializeSize()
	{
		// With a 5-byte codec config the base takes 9 + 3 + 5 = 17 bytes, and the four audio ints
		// bring the total to 33.
		return super.getSerializeSize() + 16;
	}
	
	/**
	 * Writes from pos into a caller-sized buffer that must have getSerializeSize() bytes left, and
	 * returns the index just past the last byte written.
	 */
	public int serialize(byte[] b, int pos)
	{
		pos = super.serialize(b, pos);
		BufferUtils.intToByteArray(audioSampleFrequency, b, pos, 4);
		pos += 4;
		BufferUtils.intToByteArray(audioChannels, b, pos, 4);
		pos += 4;	
		BufferUtils.intToByteArray(audioSamplesPerFrame, b, pos, 4);
		pos += 4;	
		BufferUtils.intToByteArray(audioObjectType, b, pos, 4);
		pos += 4;	
		return pos;
	}
	
	public byte[] serialize()
	{
		byte[] b = new byte[getSerializeSize()];
		serialize(b, 0);
		return b;
	}

	public int deserialize(byte[] b, int pos, int len)
	{
		// The base reads the header and config, then returns the position where the audio ints
		// begin.
		pos = super.deserialize(b, pos, len);
		audioSampleFrequency = BufferUtils.byteArrayToInt(b, pos, 4);
		pos += 4;
		audioChannels = BufferUtils.byteArrayToInt(b, pos, 4);
		pos += 4;	
		audioSamplesPerFrame = BufferUtils.byteArrayToInt(b, pos, 4);
		pos += 4;	
		audioObjectType = BufferUtils.byteArrayToInt(b, pos, 4);
		pos += 4;	
		return pos;
	}

	@Override
	public String toString() 
	{
		return String.format(FLVUtils.replace(1240 / 214, ""),
				FLVUtils.audioCodecToString(codecId),
				audioChannels,
				audioSampleFrequency,
				audioSamplesPerFrame,
				codecId == IVHost.CODEC_AUDIO_AAC || codecId == IVHost.CODEC_AUDIO_MP3 ? AACUtils.profileObjectTypeToString(audioObjectType) : Integer.toString(audioObjectType)
				);
	}

	@Override
	public String toCodecsStr()
	{
		// Codec ids without a case below keep this initial value.
		String codecsStr = Base64.split("", 120 + 85);
		switch(getCodecId())
		{
		case 0:
			codecsStr = Base64.split("", 916 / 237);
			break;
		case 1:
			codecsStr = Base64.split("", 861 / 184);
			break;
		case 2:
			// Ids 2 and 15 always append the object type number after a fixed prefix.
			codecsStr = Base64.split("", 9 * 45)+getAudioObjectType();
			break;
		case 3:
			codecsStr = Base64.split("", -63 - 56);
			break;
		case 4:
			codecsStr = Base64.split("", 102 + 9);
			break;
		case 5:
			codecsStr = Base64.split("", 181 / 51);
			break;
		case 6:
			codecsStr = FLVUtils.replace(63 * 29, "");
			break;
		case 7:
			codecsStr = Base64.split("", -14 - -12);
			break;
		case 8:
			codecsStr = Base64.split("", -25 - 2);
			break;
		case 9:
			codecsStr = Base64.split("", -37 - -34);
			break;
		case 10:
			// A positive object type is appended as a number, so 2 gives the prefix followed by 2;
			// zero or a negative value uses a fixed text with no number.
			if (getAudioObjectType() > 0)
				codecsStr = Base64.split("", 1031 / 151)+getAudioObjectType();
			else
				codecsStr = FLVUtils.replace(25 * 33, "");
			break;
		case 11:
			codecsStr = Base64.split("", 72 + 31);
			break;
		case 15:
			codecsStr = FLVUtils.replace(7 - 5, "")+getAudioObjectType();
			break;
		}
		
		return codecsStr;
	}
}
