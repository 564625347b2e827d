package com.galtefen.vdoc.core.modification;

import com.galtefen.vdoc.core.domain.BaseDomain;

/**
 * Told of the saves and deletes of the objects of a transaction.
 */
public interface ModificationTracer {

	void onBeforeSave(BaseDomain object);

	void onAfterSave(BaseDomain object);

	void onBeforeDelete(BaseDomain object);
}
