/*
 * A resource subtype that declares no members beyond those of IResource.
 */
package com.galtefen.vdoc.sdk.interfaces;

public interface IStorageResource extends IResource {
}
