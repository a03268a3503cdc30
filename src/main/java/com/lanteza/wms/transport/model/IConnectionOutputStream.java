/*
 * Exposes the WOWZ session and protocol code behind an output stream.
 */
package com.lanteza.wms.transport.model;

import com.lanteza.wms.protocol.wowz.WOWZSession;

public interface IConnectionOutputStream 
{
    public WOWZSession getWOWZSession();
	public int getProtocol();
}
