package com.galtefen.vdoc.sdk.modules;

/**
 * The module of the projects (applications) the catalogs belong to.
 */
public interface IProjectModule extends IModule {
}
