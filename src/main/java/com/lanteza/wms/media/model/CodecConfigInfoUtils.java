package com.lanteza.wms.media.model;

import com.lanteza.wms.media.h264.H264Utils;

public class CodecConfigInfoUtils {
	public static ICodecConfigInfoVideo parseCodecConfigInfoVideo(int videoCodecId, byte[] videoCodecConfig)
	{
		switch(videoCodecId)
		{
			case 7:
				return H264Utils.decodeAVCC(videoCodecConfig);
		}
		return null;
	}

}
