package com.galtefen.vdoc.sdk.interfaces;

/**
 * A portlet of the portal.
 */
public interface IPortlet {
}
