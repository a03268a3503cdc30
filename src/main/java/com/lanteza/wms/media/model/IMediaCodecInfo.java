/*
 * Describes one audio or video codec: its type, codec id and config bytes, plus a byte form
 * written and read by position.
 */
package com.lanteza.wms.media.model;

public interface IMediaCodecInfo
{
	public abstract int getType();

	public abstract boolean isAudio();

	public abstract boolean isVideo();

	public abstract int getCodecId();

	public abstract byte[] getCodecConfig();

	public abstract int getSerializeSize();

	public abstract int serialize(byte[] b, int pos);

	public abstract int deserialize(byte[] b, int pos, int len);

	public abstract String toCodecsStr();
}
