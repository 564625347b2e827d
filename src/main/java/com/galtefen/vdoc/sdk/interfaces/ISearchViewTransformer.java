/*
 * Writes a view's result for the given text and columns as XML to a stream.
 */
package com.galtefen.vdoc.sdk.interfaces;

import java.io.OutputStream;
import java.util.List;

public interface ISearchViewTransformer {

	public void resultToXML(IContext context, int viewId, String text, List columns, OutputStream outputStream) throws Exception;
}
