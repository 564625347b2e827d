/*
 * A module's stored item with an id, a definition and a history; values are read and set by
 * property name and stored by save; the creator has only a getter, while the modifier and both
 * dates have setters.
 */
package com.galtefen.vdoc.sdk.interfaces;

import com.galtefen.vdoc.sdk.modules.IModule;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import java.util.Date;

public interface IResource extends IProtocolSupport {

	public IStorageKey getId();

	public String getName();

	public IModule getModule();

	public IResourceDefinition getDefinition();

	public IResourceHistory getHistory();

	public Object getValue(String name);

	public void setValue(String name, Object value);

	public void save();

	public IUser getCreatedBy();

	public IUser getModifiedBy();

	public void setModifiedBy(IUser user);

	public Date getCreatedDate();

	public void setCreatedDate(Date date);

	public Date getModifiedDate();

	public void setModifiedDate(Date date);
}
