/*
 * Decodes video codec config bytes; only the H.264 id is handled, through decodeAVCC, and any
 * other id returns null.
 */
package com.lanteza.wms.media.model;

import com.lanteza.wms.media.h264.H264Utils;
import com.lanteza.wms.vhost.IVHost;

public class CodecConfigInfoUtils {
	public static ICodecConfigInfoVideo parseCodecConfigInfoVideo(int videoCodecId, byte[] videoCodecConfig)
	{
		switch(videoCodecId)
		{
			case IVHost.CODEC_VIDEO_H264:
				return H264Utils.decodeAVCC(videoCodecConfig);
		}
		return null;
	}

}
