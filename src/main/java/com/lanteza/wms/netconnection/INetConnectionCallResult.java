package com.lanteza.wms.netconnection;

import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.request.RequestFunction;

/**
 * The result of a call: the _result or _error message that answers it. The handshake result gets
 * no message (both null).
 */
public interface INetConnectionCallResult
{
	public void onResult(INetConnection netConnection, RequestFunction requestFunction, AMFDataList params);
}
