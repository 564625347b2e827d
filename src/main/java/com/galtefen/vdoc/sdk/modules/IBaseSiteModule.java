package com.galtefen.vdoc.sdk.modules;

public interface IBaseSiteModule extends IModule {
}
