/*
 * Exposes a client's object encoding and looks up response AMF objects by id.
 */
package com.lanteza.wms.client;

import com.lanteza.wms.amf.AMFObj;

public interface IClient
{
    public abstract int getObjectEncoding();

    public abstract AMFObj getResponseAMFObj(int id);
}
