/*
 * Per-connection WOWZ framing state: it encodes and decodes variable-width frame headers, turns
 * 12-byte-headed chunks into WOWZ frames, and exchanges start and info protocol messages with the
 * other side. wrapWrite drives sending by calling sendStart, writeData and sendStop for each
 * chunk, so the start message goes out once before the first frame and info reports follow as
 * their intervals run out. The send and recv counters are shared by the write path, handleMessage
 * and these reports. parseProtocolMsg stores the intervals and totals the peer reports.
 */
package com.lanteza.wms.protocol.wowz;

import android.util.Log;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.FLVUtils;

import java.io.IOException;
import java.io.OutputStream;

public class WOWZSession
{
	public static final String TAG = "";
	
	public int version = WOWZUtils.VERSION_NOTSUPPORTED;
	public int type = WOWZUtils.TYPE_CLIENT;
	public long startTime = -1;
	
	/**
	 * Filled from the peer's start message; -1 until one is parsed.
	 */
	public int otherSideSendMsgInterval = -1;
	public int otherSideSendTimeInterval = -1;
	public int otherSideRecvMsgInterval = -1;
	public int otherSideRecvTimeInterval = -1;

	// send
	public int sendMsgInterval = WOWZUtils.SENDMSGINFO_MSG_INTERVAL;			// used to determine when this side should send info updates 
	public int sendTimeInterval = WOWZUtils.SENDMSGINFO_TIME_INTERVAL;		// used to determine when this side should send info updates 
	/**
	 * -1 means no report cycle has begun; the first sendStop call only records the time.
	 */
	public long sendLastSentTime = -1;
	public long sendLastSentCount = 0;
	/**
	 * Last totals the peer reported with direction SEND; -1 until one arrives.
	 */
	public long sendLastProtocolIndex = -1;
	public long sendLastProtocolTime = -1;
	public long sendLastProtocolCount = -1;
	public long sendLastProtocolBytes = -1;
	/**
	 * index numbers the info reports, while count and bytes cover non-protocol frames written.
	 */
	public long sendTotalIndex = 0;
	public long sendTotalCount = 0;
	public long sendTotalBytes = 0;

	// recv
	public int recvMsgInterval = WOWZUtils.SENDMSGINFO_MSG_INTERVAL;			// used to determine when this side should send info updates 
	public int recvTimeInterval = WOWZUtils.SENDMSGINFO_TIME_INTERVAL;		// used to determine when this side should send info updates 
	public long recvLastSentTime = -1;
	public long recvLastSentCount = 0;
	public long recvLastProtocolIndex = -1;
	public long recvLastProtocolTime = -1;
	public long recvLastProtocolCount = -1;
	public long recvLastProtocolBytes = -1;
	public long recvTotalIndex = 0;
	public long recvTotalCount = 0;
	public long recvTotalBytes = 0;
	
	/**
	 * Cleared by the first sendStart call so that the start message is written only once.
	 */
	public boolean sendStartMessage = true;
	
	public WOWZSession(int version, int type)
	{
		this.type = type;
		this.version = version;
		startTime = System.currentTimeMillis();
	}

	public WOWZHeader parseHeader(byte[] buffer, int offset, int size)
	{
		// Returns null if size cannot hold the flags byte or the full header those flags call for.
		// The header length itself is not returned; getHeaderSize(header.flags) gives it.
		int pos = 0;
		
		if (pos+1 > size)
			return null;
		
		byte flags = buffer[offset+pos];
		
		if (pos+getHeaderSize(flags) > size)
			return null;
		
		WOWZHeader header = new WOWZHeader();
		header.flags = flags;
		pos += 1;
		header.type = buffer[offset+pos];
		pos += 1;
		
		if ((flags & 1) == 1)
		{
			header.cid = BufferUtils.byteArrayToInt(buffer, offset+pos, 3);
			pos += 3;
		}
		else
		{
			header.cid = buffer[offset+pos] & 0xff;
			pos += 1;
		}
		
		if (((flags >> 1) & 1) == 1)
		{
			header.size = BufferUtils.byteArrayToInt(buffer, offset+pos, 3);
			pos += 3;
		}
		else
		{
			header.size = BufferUtils.byteArrayToInt(buffer, offset+pos, 2);
			pos += 2;
		}
		
		// Bits 2-3 select the timecode: 0 is 1 byte relative, 1 is 3 bytes relative, 2 is 4 bytes
		// absolute and 3 is 8 bytes absolute.
		switch ((flags >> 2) & 3)
		{
			case 0:
				header.isTimecodeAbs=false;
				header.timecode = buffer[offset+pos] & 0xff;
				pos += 1;
				break;
			case 1:
				header.isTimecodeAbs=false;
				header.timecode = BufferUtils.byteArrayToLong(buffer, offset+pos, 3);
				pos += 3;
				break;
			case 2:
				header.isTimecodeAbs=true;
				header.timecode = BufferUtils.byteArrayToLong(buffer, offset+pos, 4);
				pos += 4;
				break;
			case 3:
				header.isTimecodeAbs=true;
				header.timecode = BufferUtils.byteArrayToLong(buffer, offset+pos, 8);
				pos += 8;
				break;
		}
		
		if (((flags >> 4) & 1) == 1)
		{
			header.src = BufferUtils.byteArrayToInt(buffer, offset+pos, 4);
			pos += 4;
		}
		else
		{
			header.src = buffer[offset+pos] & 0xff;
			pos += 1;
		}

		if (((flags >> 5) & 1) == 1)
			header.isProtocol = true;
		
		return header;
	}
	
	public int getHeaderSize(int flags)
	{
		// Starts from the 7-byte minimum and adds the extra width each flag selects. Flags 9 give
		// 7 + 2 + 3 = 12; all flags set give 7 + 2 + 1 + 7 + 3 = 20, which is MAX_HEADER_SIZE.
		int size = WOWZUtils.MIN_HEADER_SIZE;
		if ((flags & 1) == 1)
			size+=2;
		if (((flags >> 1) & 1) == 1)
			size+=1;
		switch ((flags >> 2) & 3)
		{
			case 0:
				break;
			case 1:
				size+=2;
				break;
			case 2:
				size+=3;
				break;
			case 3:
				size+=7;
				break;
		}
		if (((flags >> 4) & 1) == 1)
			size+=3;
		
		return size;
	}
	
	public int writeData(OutputStream os, WOWZHeader header, byte[] dataBuffer, int dataOffset, int dataSize)
		throws IOException
	{
		byte[] writeBuffer = new byte[WOWZUtils.MAX_HEADER_SIZE];
		// Protocol frames stay out of the totals, so start and info messages do not count
		// themselves in the statistics they report.
		if (!header.isProtocol)
		{
			sendTotalCount++;
			// Adds header.size rather than dataSize, so the two are expected to match.
			sendTotalBytes += header.size;
		}
		int writeSize = serializeHeader(header, writeBuffer, 0);
		os.write(writeBuffer, 0, writeSize);
		os.write(dataBuffer, dataOffset, dataSize);
		return writeSize+dataSize;
	}

	public int writeHeader(OutputStream os, WOWZHeader header)
		throws IOException
	{
		// Does the same accounting as writeData but writes only the header, and the caller writes
		// the payload after it.
		byte[] writeBuffer = new byte[WOWZUtils.MAX_HEADER_SIZE];
		if (!header.isProtocol)
		{
			sendTotalCount++;
			sendTotalBytes += header.size;
		}
		int writeSize = serializeHeader(header, writeBuffer, 0);
		os.write(writeBuffer, 0, writeSize);
		return writeSize;
	}
	
	// Splits 12-byte-headed chunks from the buffer and rewrites each with a WOWZ header
	public int wrapWrite(OutputStream os, byte[] buffer, int offset, int size)
		throws IOException
	{
		// The return counts bytes written to os, including start and info frames, not bytes
		// consumed from buffer.
		int writeSize = 0;
		int pos = 0;
		// Each chunk header is 12 bytes: a byte whose low 6 bits are the cid, a 3-byte timecode, a
		// 3-byte size, a 1-byte type and a 4-byte src.
		while(pos+12 <= size)
		{
			WOWZHeader header = new WOWZHeader();
			// The top two bits are dropped, so cid is 0-63 and always takes one byte on the wire.
			header.cid = buffer[offset+pos] & 0x3f;
			pos += 1;
			header.timecode = BufferUtils.byteArrayToLong(buffer, offset+pos, 3);
			// A 3-byte timecode is at most 16777215, so updateFlags picks the 4-byte absolute form
			// and never the 8-byte one.
			header.isTimecodeAbs = true;
			pos += 3;
			
			header.size = BufferUtils.byteArrayToInt(buffer, offset+pos, 3);
			pos += 3;
			header.type = buffer[offset+pos] & 0xff;
			pos += 1;
			header.src = BufferUtils.byteArrayToInt(buffer, offset+pos, 4);
			pos += 4;
			
			// A chunk whose payload is not fully in the buffer ends the loop, and nothing is
			// written for it.
			if (pos+header.size > size)
				break;
			
			header.updateFlags();
			
			writeSize += sendStart(os);
			writeSize += writeData(os, header, buffer, offset+pos, header.size);
			writeSize += sendStop(os);
			
			// Example: a 12-byte header with size 100 in a 112-byte buffer writes one frame; pos
			// reaches 112 and the loop ends.
			pos += header.size;
			if (pos >= size)
				break;
		}
		return writeSize;
	}
	
	private final int serializeHeader(WOWZHeader header, byte[] buffer, int offset)
	{
		// Field widths come from header.flags, so flags must be set by updateFlags from the
		// current values to keep each field within its selected width. Writes up to 20 bytes from
		// offset and returns the header length.
		int pos = 0;
		
		buffer[offset+pos] = (byte)(header.flags & 0xff);
		pos+=1;

		buffer[offset+pos] = (byte)(header.type & 0xff);
		pos+=1;

		if ((header.flags & 0x01) == 1)
		{
			BufferUtils.intToByteArray(header.cid, buffer, offset+pos, 3);
			pos+=3;
		}
		else
		{
			buffer[offset+pos] = (byte)(header.cid & 0xff);
			pos+=1;
		}

		if (((header.flags >> 1) & 0x01) == 1)
		{
			BufferUtils.intToByteArray(header.size, buffer, offset+pos, 3);
			pos+=3;
		}
		else
		{
			BufferUtils.intToByteArray(header.size, buffer, offset+pos, 2);
			pos+=2;
		}
		
		switch((header.flags >> 2) & 0x03)
		{
			case 0:
				buffer[offset+pos] = (byte)(header.timecode & 0xff);
				pos+=1;
				break;
			case 1:
				BufferUtils.longToByteArray(header.timecode, buffer, offset+pos, 3);
				pos+=3;
				break;
			case 2:
				BufferUtils.longToByteArray(header.timecode, buffer, offset+pos, 4);
				pos+=4;
				break;
			case 3:
				BufferUtils.longToByteArray(header.timecode, buffer, offset+pos, 8);
				pos+=8;
				break;
		}
		
		if (((header.flags >> 4) & 0x01) == 1)
		{
			BufferUtils.intToByteArray(header.src, buffer, offset+pos, 4);
			pos+=4;
		}
		else
		{
			buffer[offset+pos] = (byte)(header.src & 0xff);
			pos+=1;
		}
		
		return pos;
	
	}
	
	public WOWZProtocolMsgResponse parseProtocolMsg(byte[] buffer, int offset, int size)
	{
		// Reads the 6-byte prefix to learn msgId, then parses the whole message again as that type
		// from the same offset. Unknown ids, short buffers and unknown directions change nothing,
		// and the response is always the default OK.
		WOWZProtocolMsgResponse response = new WOWZProtocolMsgResponse();
		
		WOWZProtocolMsgBase msgBase = WOWZProtocolMsgBase.parse(buffer, offset, size);
		if (msgBase != null)
		{
			switch(msgBase.msgId)
			{
				case WOWZUtils.PROTOCOL_MSG_START:
				{
					WOWZProtocolMsgStart msg = WOWZProtocolMsgStart.parse(buffer, offset, size);
					if (msg != null)
					{
						// Stores the peer's intervals; this session's own send and recv intervals
						// stay unchanged.
						otherSideSendMsgInterval = msg.sendMsgInterval;
						otherSideSendTimeInterval = msg.sendTimeInterval;
						otherSideRecvMsgInterval = msg.recvMsgInterval;
						otherSideRecvTimeInterval = msg.recvTimeInterval;
					}
					break;
				}
				case WOWZUtils.PROTOCOL_MSG_INFO:
				{
					WOWZProtocolMsgInfo msg = WOWZProtocolMsgInfo.parse(buffer, offset, size);
					if (msg != null)
					{
						// SEND fills the sendLastProtocol fields and RECV fills the
						// recvLastProtocol ones.
						if (msg.direction == WOWZUtils.PROTOCOL_MSG_INFO_DIRECTION_SEND)
						{
							sendLastProtocolIndex = msg.index;
							sendLastProtocolTime = msg.time;
							sendLastProtocolCount = msg.count;
							sendLastProtocolBytes = msg.bytes;
							
						}
						else if (msg.direction == WOWZUtils.PROTOCOL_MSG_INFO_DIRECTION_RECV)
						{
							recvLastProtocolIndex = msg.index;
							recvLastProtocolTime = msg.time;
							recvLastProtocolCount = msg.count;
							recvLastProtocolBytes = msg.bytes;
						}
						
					}
					break;
				}
			}
			
		}

		return response;
	}
	
	public WOWZProtocolMsgResponse handleMessage(WOWZHeader header, byte[] buffer, int offset, int size)
	{
		// Counts one received frame and its declared size; the payload is not read.
		WOWZProtocolMsgResponse response = new WOWZProtocolMsgResponse();
		
		recvTotalCount++;
		recvTotalBytes += header.size;
		
		return response;
	}
	
	public WOWZProtocolMsgResponse handleProtocolMessage(WOWZHeader header, byte[] buffer, int offset, int size)
	{
		// Protocol frames are not added to the recv totals, just as writeData leaves them out of
		// the send totals.
		WOWZProtocolMsgResponse response = parseProtocolMsg(buffer, offset, size);
		
		return response;
	}
	
	
	public int sendStart(OutputStream os)
	{
		// Writes the start message on the first call, then a recv info report once the interval
		// runs out. Exceptions, write errors included, are logged and swallowed, and the return
		// counts only the frames actually written.
		int writeSize = 0;
		long now = System.currentTimeMillis();
		if (sendStartMessage)
		{
			// Cleared before writing, so a failed write does not cause the start message to be
			// sent again.
			sendStartMessage = false;
			try
			{
				WOWZProtocolMsgStart msg = new WOWZProtocolMsgStart();
    			msg.sendMsgInterval = sendMsgInterval;
    			msg.sendTimeInterval = sendTimeInterval;
    			msg.recvMsgInterval = recvMsgInterval;	
    			msg.recvTimeInterval = recvTimeInterval;	
    			byte buffer[] = new byte[WOWZProtocolMsgStart.SIZE];
    			msg.serialize(buffer, 0);
				
				WOWZHeader header = new WOWZHeader();
				header.cid = 0;
				header.timecode = 0;
				header.isTimecodeAbs = true;
				header.size = buffer.length;
				header.type = 0;
				header.src = 0;
				header.isProtocol = true;
				header.updateFlags();
				
				writeSize += writeData(os, header, buffer, 0, buffer.length);			
			}
			catch(Exception e)
			{
				Log.e(FLVUtils.replace(9 * 45, ""), Base64.split("", 44 + 58)+e.toString());
			}
		}
		
		try
		{
			// The first call only starts the clock. With the defaults, a report follows once 2500
			// ms pass or 250 more frames are received.
			if (recvLastSentTime >= 0)
			{
				if (((now-recvLastSentTime) >= recvTimeInterval) || ((recvTotalCount-recvLastSentCount) >= recvMsgInterval))
				{
					recvLastSentTime = now;
					recvLastSentCount = recvTotalCount;
					
	    			WOWZProtocolMsgInfo msg = new WOWZProtocolMsgInfo();
	    			msg.direction = WOWZUtils.PROTOCOL_MSG_INFO_DIRECTION_RECV;
	    			msg.index = ++recvTotalIndex;
	    			msg.time = now;
	    			msg.bytes = recvTotalBytes;	
	    			msg.count = recvTotalCount;	
	    			byte buffer[] = new byte[WOWZProtocolMsgInfo.SIZE];
	    			msg.serialize(buffer, 0);
					
					WOWZHeader header = new WOWZHeader();
					header.cid = 0;
					header.timecode = 0;
					header.isTimecodeAbs = true;
					// Protocol frames have cid, type and src 0 and an absolute timecode of 0, so
					// flags come out as 8 | 32 = 40, a 10-byte header.
					header.size = buffer.length;
					header.type = 0;
					header.src = 0;
					header.isProtocol = true;
					header.updateFlags();
					
					writeSize += writeData(os, header, buffer, 0, buffer.length);			
				}
			}
			else
				recvLastSentTime = now;
		}
		catch(Exception e)
		{
			Log.e(FLVUtils.replace(57 * 27, ""), Base64.split("", 10 + 85)+e.toString());
		}
		
		return writeSize;
		
	}
	
	
	public int sendStop(OutputStream os)
	{
		// Send-side counterpart of the recv report in sendStart, run after each data frame;
		// sendTotalCount has just been raised by writeData.
		int writeSize = 0;
		long now = System.currentTimeMillis();
		try
		{
			if (sendLastSentTime >= 0)
			{
				if (((now-sendLastSentTime) >= sendTimeInterval) || ((sendTotalCount-sendLastSentCount) >= sendMsgInterval))
				{
					sendLastSentTime = now;
					sendLastSentCount = sendTotalCount;
					
	    			WOWZProtocolMsgInfo msg = new WOWZProtocolMsgInfo();
	    			msg.direction = WOWZUtils.PROTOCOL_MSG_INFO_DIRECTION_SEND;
	    			msg.index = ++sendTotalIndex;
	    			msg.time = now;
	    			msg.bytes = sendTotalBytes;	
	    			msg.count = sendTotalCount;	
	    			byte buffer[] = new byte[WOWZProtocolMsgInfo.SIZE];
	    			msg.serialize(buffer, 0);
					
					WOWZHeader header = new WOWZHeader();
					header.cid = 0;
					header.timecode = 0;
					header.isTimecodeAbs = true;
					header.size = buffer.length;
					header.type = 0;
					header.src = 0;
					header.isProtocol = true;
					header.updateFlags();
					
					writeSize += writeData(os, header, buffer, 0, buffer.length);			
				}
			}
			else
				sendLastSentTime = now;
		}
		catch(Exception e)
		{
			Log.e(Base64.split("", 58 - -58), Base64.split("", -51 - 45)+e.toString());
		}
		
		return writeSize;
		
	}
	
}
