/*
 * Writes one AMF packet for a stream to an OutputStream and returns the number of bytes written.
 * The per-channel AMFObj keeps state across calls, namely the last absolute timecode and a "new"
 * flag, and these decide whether each header carries an absolute timecode or a delta. Bytes are
 * written only when WOWZUtils reports protocol 4, through that output's WOWZSession as a start
 * marker, header, payload and stop marker.
 */
package com.lanteza.wms.util;

import android.util.Log;

import com.lanteza.util.FLVUtils;
import com.lanteza.wms.amf.AMFObj;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.protocol.wowz.WOWZHeader;
import com.lanteza.wms.protocol.wowz.WOWZSession;
import com.lanteza.wms.protocol.wowz.WOWZUtils;
import com.lanteza.wms.stream.IMediaStream;

import java.io.OutputStream;

public class StreamUtils 
{
	public static final String TAG = "StreamUtils";

	public static int packetOutput(OutputStream out, IMediaStream stream, AMFPacket amfPacket, long ts, AMFObj amfObjOutput, byte[] tmpBuffer, int playId)
	{
		return packetOutput(out, stream,amfPacket,ts,amfObjOutput,tmpBuffer,playId, true);
	}
	
	public static int packetOutput(OutputStream out, IMediaStream stream, AMFPacket amfPacket, long ts, AMFObj amfObjOutput, byte[] tmpBuffer, int playId, boolean bufferWrites)
	{
		int bytesOut = 0;
		
		try
		{
			byte[] packetBuf = amfPacket.getData();
			
			int protocol = WOWZUtils.getProtocol(out);
			int cid = amfObjOutput.getId();
			int packetSrc = stream.getSrc();
			
			int packetlen = 0;
			if(packetBuf != null)
				packetlen = packetBuf.length;
			
			int packetType = amfPacket.getType();
			
			boolean isTimecodeAbs = amfObjOutput.isNew();
						
			if (!isTimecodeAbs)
			{
				// A timestamp that goes backwards forces an absolute value: with a last timecode
				// of 1000, ts 1040 sends a delta of 40, but ts 900 sends 900.
				isTimecodeAbs = (ts < amfObjOutput.getAbsTimecode());
			}
			
			// absolute timecode or delta to the last sent one
			long timecode;
			if (isTimecodeAbs)
			{
				timecode = ts;
			}
			else
			{
				timecode = ts - amfObjOutput.getAbsTimecode();
			}
				
			// This must follow the delta calculation, which reads the previous value; the state
			// advances even when nothing is written.
			amfObjOutput.setAbsTimecodeLong(ts);

			amfObjOutput.setNew(false);


			// 4 is the WOWZ protocol
			if(protocol == 4)
			{
				WOWZSession wowzSession = WOWZUtils.getWOWZSession(out);
	            WOWZHeader header = new WOWZHeader();
	            header.cid = cid;
	            header.timecode = timecode;
	            header.isTimecodeAbs = isTimecodeAbs;
	            header.size = packetlen;
	            header.type = packetType;
	            header.src = packetSrc;
	
	            header.updateFlags();

	            // The AMFObj records what was sent, with the timecode stored as 0 when it was
	            // absolute.
	            amfObjOutput.setSize(packetlen);
				amfObjOutput.setType(packetType);
				amfObjOutput.setTimecode(isTimecodeAbs ? 0L : timecode);
				amfObjOutput.setLastSentAbsTimecode(isTimecodeAbs);				
				amfObjOutput.setSrc(packetSrc);

				bytesOut += wowzSession.sendStart(out);
				bytesOut += wowzSession.writeHeader(out, header);
				// A null or empty payload sends only the framing.
				if(packetlen >0)
				{
					out.write(packetBuf, 0, packetlen);
					bytesOut += packetlen;
				}
				bytesOut += wowzSession.sendStop(out);
			}
		}
		catch(Exception e)
		{
			Log.e(FLVUtils.replace(88 - 58, "MkrdcnQqok{"), FLVUtils.replace(721 / 207, "eevrH}}z~x-") + e.toString());
			e.printStackTrace();
		}

		return bytesOut;
	}		


}
