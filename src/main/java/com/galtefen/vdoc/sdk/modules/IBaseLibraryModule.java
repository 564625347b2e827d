package com.galtefen.vdoc.sdk.modules;


public interface IBaseLibraryModule extends IModule {

}
