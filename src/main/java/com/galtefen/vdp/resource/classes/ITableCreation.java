package com.galtefen.vdp.resource.classes;

import com.galtefen.vdoc.sdk.interfaces.IStorageKey;

/**
 * A definition that owns a security table.
 */
public interface ITableCreation {

	IStorageKey getId();

	String getSecurityTableName();
}
