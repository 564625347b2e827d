package com.galtefen.vdoc.sdk.modules;

import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IReport;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;

import java.util.Properties;

public interface IModule {

	public void initialize(Properties properties);

	public void unInitialize();

	public IReport beginTransaction(Object currentObject);

	public void commitTransaction(Object currentObject);

	public void rollbackTransaction(Object currentObject);

	public IContext getContextByLogin(String login);

	public IContext getSysadminContext();

	public IUser getLoggedOnUser();

	public IUser getUserByLogin(String login);

	public IProtocolSupport getElementByProtocolURI(String protocolURI) throws ModuleException;
}
