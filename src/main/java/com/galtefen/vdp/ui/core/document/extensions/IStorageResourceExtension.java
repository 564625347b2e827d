/*
 * Callbacks of an extension of a storage resource screen. init receives the screen's CoreDocument
 * and release closes the extension. The hooks around load, save and close return a boolean to the
 * screen, and field changes arrive through onFieldChanged.
 */
package com.galtefen.vdp.ui.core.document.extensions;

import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.core.document.fields.ICoreField;

/** an extension of the screen of a storage resource */
public interface IStorageResourceExtension {

	void init(CoreDocument document);

	boolean onBeforeLoad();

	boolean onAfterLoad();

	boolean isOnChangeSubscriptionOn(ICoreField field);

	void onFieldChanged(ICoreField field);

	boolean onBeforeSave();

	boolean onAfterSave();

	boolean onBeforeClose();

	void release();
}
