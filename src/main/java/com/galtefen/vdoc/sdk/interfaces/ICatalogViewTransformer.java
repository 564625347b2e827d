/*
 * Writes the catalogs of the view with that id as XML.
 */
package com.galtefen.vdoc.sdk.interfaces;

import java.io.OutputStream;

public interface ICatalogViewTransformer {

	public void catalogsToXML(IContext context, int viewId, OutputStream outputStream) throws Exception;
}
