package com.galtefen.vdoc.sdk.interfaces;

public interface IContext {

	public IUser getUser();
}
