/*
 * Holds the default application instance name as a shared constant.
 */
package com.lanteza.wms.application;

public interface IApplicationInstance
{
    public final static String DEFAULT_APPINSTANCE_NAME = "_definst_";
}
