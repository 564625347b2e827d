package com.galtefen.vdoc.sdk.modules;

public interface IBaseForumModule extends IModule {
}
