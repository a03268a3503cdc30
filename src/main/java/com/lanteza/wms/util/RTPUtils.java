/*
 * Builds H.264 decoder configuration data from SPS and PPS NAL units: formatH264CodecConfig
 * assembles the configuration record, and formatH264CodecConfigPacket puts a five-byte video tag
 * header in front of it so it can be sent as the stream's codec config packet.
 */
package com.lanteza.wms.util;

import com.lanteza.wms.vhost.IVHost;

import java.util.Iterator;
import java.util.List;

public class RTPUtils
{	
	public static byte[] formatH264CodecConfigPacket(byte[] sps,List<byte[]> pps, byte[] profileLevel)
	{
		byte[] config = null;
		byte[] codecConfig = formatH264CodecConfig(sps,pps, profileLevel);
		
		if(codecConfig != null)
		{
			// The five header bytes come first and the record is copied in after them, starting at
			// index 5.
			config = new byte[5 + codecConfig.length];
			
			// 0x17: frame type 1 in the high nibble, the codec in the low nibble.
			config[0] = (byte) (IVHost.CODEC_VIDEO_H264 + (1 << 4)); //1 (Keyframe) + AVC codec (7)
			config[1] = 0x00; //AVC sequence header
			// These three zero bytes form the 24-bit composition time offset that follows the
			// packet type byte.
			config[2] = 0x00; //0
			config[3] = 0x00; //0
			config[4] = 0x00; //0
			
			System.arraycopy(codecConfig, 0, config, 5, codecConfig.length);
		}
		
		return config;
	}
	
	public static byte[] formatH264CodecConfig(byte[] sps, List<byte[]> pps, byte[] profileLevel)
	{
		byte[] codecConfig = null;

		// version + profile/compat/level + 0xff + 0xe1 + sps length + sps + pps count
		int totLength = 1 + 3 + 2 + sps.length+2 + 1;
		// Each PPS adds its own bytes plus a 2-byte length; for example, a 10-byte SPS and one
		// 4-byte PPS give 19 + 6 = 25 bytes.
		Iterator<byte[]> itpps = pps.iterator();
		while(itpps.hasNext())
		{
			byte[] ppsFrame = itpps.next();
			totLength += ppsFrame.length+2;
		}
		
		codecConfig = new byte[totLength];
	
		codecConfig[0] = 0x01;
		boolean useProfileLevel = false;
		// A supplied profile/compatibility/level of at least 3 bytes wins; otherwise bytes 1 to 3
		// of the SPS are copied, so sps must then hold at least 4 bytes.
		if(profileLevel!=null && profileLevel.length>=3)
		{
			useProfileLevel = true;
			codecConfig[1] = profileLevel[0];
			codecConfig[2] = profileLevel[1];
			codecConfig[3] = profileLevel[2];			
		}
		if(!useProfileLevel)
		{
			codecConfig[1] = sps[1];
			codecConfig[2] = sps[2];
			codecConfig[3] = sps[3];			
		}
			
		// 0xff sets the NAL length size field to 4-byte lengths, and 0xe1 declares exactly one
		// SPS.
		codecConfig[4] = (byte) 0xff;
		codecConfig[5] = (byte) 0xe1;
		
		codecConfig[6] = (byte) ((sps.length >> 8)&0xff);
		codecConfig[7] = (byte) (sps.length&0xff);

		System.arraycopy(sps, 0, codecConfig, 8, sps.length);

		codecConfig[8+sps.length] = (byte) (pps.size()&0xff);
		
		// The offset points just past the PPS count byte, where the first 2-byte big-endian length
		// and its PPS bytes go.
		int offset = 9 + sps.length;
		itpps = pps.iterator();
		while(itpps.hasNext())
		{
			byte[] ppsFrame = itpps.next();
			codecConfig[offset+0] = (byte) ((ppsFrame.length >> 8)&0xff);
			codecConfig[offset+1] = (byte) (ppsFrame.length&0xff);
			System.arraycopy(ppsFrame, 0, codecConfig, offset+2, ppsFrame.length);
			offset += 2+ppsFrame.length;			
		}
			
		return codecConfig;
	}
	
}
