/*
 * Mutable holder of per-channel values. The id and object encoding are fixed at construction and
 * the rest are set through setters; getters exist only for the id, the new flag and the absolute
 * timecode.
 */
package com.lanteza.wms.amf;

/**
 * The send state of one channel (chunk stream) of a connection.
 */
public class AMFObj
{
	public static final String TAG = "AMFObj";

	private int id = 0;
	private int objectEncoding = 0;
	/**
	 * Starts true, so a fresh instance reports new until setNew(false) is called.
	 */
	private boolean isNew = true;
	private long absTimecode = 0;
	private int size = 0;
	private int type = 0;
	private long timecode = 0;
	private boolean lastSentAbsTimecode = false;
	private int src = 0;

	public AMFObj(int id, int objectEncoding)
	{
		this.id = id;
		this.objectEncoding = objectEncoding;
	}

	public int getId()
	{
		return id;
	}

	public boolean isNew()
	{
		return isNew;
	}

	public void setNew(boolean isNew)
	{
		this.isNew = isNew;
	}

	public long getAbsTimecode()
	{
		return absTimecode;
	}

	public void setAbsTimecodeLong(long absTimecode)
	{
		this.absTimecode = absTimecode;
	}

	public void setSize(int size)
	{
		this.size = size;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public void setTimecode(long timecode)
	{
		this.timecode = timecode;
	}

	public void setLastSentAbsTimecode(boolean lastSentAbsTimecode)
	{
		this.lastSentAbsTimecode = lastSentAbsTimecode;
	}

	public void setSrc(int src)
	{
		this.src = src;
	}
}
