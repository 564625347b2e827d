package com.galtefen.vdoc.sdk.modules;

/**
 * The directory module as the directory jobs use it: its transactions.
 */
public interface IBaseDirectoryModule extends IModule {
}
