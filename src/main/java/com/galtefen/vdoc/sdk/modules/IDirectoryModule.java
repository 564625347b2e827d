/*
 * Adds no members to the base directory module it extends.
 */
package com.galtefen.vdoc.sdk.modules;

public interface IDirectoryModule extends IBaseDirectoryModule {
}
