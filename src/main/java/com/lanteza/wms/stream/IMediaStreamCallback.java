package com.lanteza.wms.stream;

import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.request.RequestFunction;

/**
 * A handler of a stream's status and named callbacks.
 */
public interface IMediaStreamCallback
{
	public void onCallback(IMediaStream stream, RequestFunction requestFunction, AMFDataList params);
}
