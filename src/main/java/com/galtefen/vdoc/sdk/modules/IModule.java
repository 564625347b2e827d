/*
 * Transactions are bracketed by beginTransaction, which answers a report, and then by
 * commitTransaction or rollbackTransaction. The overloads that take an object pass a current
 * object to each of the three steps, and isTransactionActive tells whether a transaction is open.
 * Contexts are obtained for the logged-on user, a given user, a login or the sysadmin. initialize
 * receives properties and unInitialize ends the module.
 */
package com.galtefen.vdoc.sdk.modules;

import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IReport;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;

import java.util.Properties;

/**
 * An SDK module: the logged-on user, contexts, transactions and static strings.
 */
public interface IModule {

	public void initialize(Properties properties);

	public void unInitialize();

	public IUser getLoggedOnUser();

	public IContext getLoggedOnUserContext();

	public IContext getContext(IUser user);

	public IContext getContextByLogin(String login);

	public IContext getSysadminContext();

	public IUser getUserByLogin(String login);

	public IReport beginTransaction();

	public void commitTransaction();

	public void rollbackTransaction();

	public boolean isTransactionActive();

	public String getStaticString(String entryID);

	public IReport beginTransaction(Object currentObject);

	public void commitTransaction(Object currentObject);

	public void rollbackTransaction(Object currentObject);

	public IProtocolSupport getElementByProtocolURI(String protocolURI) throws ModuleException;
}
