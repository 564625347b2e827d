/*
 * A resource definition subtype that declares no members beyond those of IResourceDefinition.
 */
package com.galtefen.vdoc.sdk.interfaces;

public interface IStorageResourceDefinition extends IResourceDefinition {
}
