/*
 * Declares an application type that has no members.
 */
package com.lanteza.wms.application;

public interface IApplication
{
	
}
