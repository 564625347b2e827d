/*
 * A category of a library, with only the library-element members.
 */
package com.galtefen.vdoc.sdk.interfaces;

public interface ICategory extends ILibraryElement {
}
