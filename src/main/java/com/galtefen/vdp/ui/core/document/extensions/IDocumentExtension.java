/*
 * Declares the callbacks an extension attached to a CoreDocument receives: it is initialised with
 * the document, told about load, save, close, submit, abort, remind, information-sending and
 * delegation steps through paired before/after hooks, notified of field changes it subscribes to,
 * and released at the end. Most hooks return a boolean whose use lies with the caller.
 */
package com.galtefen.vdp.ui.core.document.extensions;

import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.core.document.fields.ICoreField;

import java.io.Serializable;

/**
 * IDocumentExtension interface
 * 
 * Callbacks invoked on document lifecycle and field change events.
 */
public interface IDocumentExtension extends Serializable
{

	void init(CoreDocument document);

	boolean onBeforeLoad();

	boolean onAfterLoad();

	boolean isOnChangeSubscriptionOn(ICoreField field);

	void onFieldChanged(ICoreField field);

	boolean onBeforeSave();

	boolean onAfterSave();

	boolean onBeforeClose();

	boolean onBeforeSubmit(IStorageKey key);

	boolean onAfterSubmit(IStorageKey key);

	boolean onBeforeAbort();

	void release(); 

	boolean onBeforeRemind();

	boolean onBeforeSendInformation();

	boolean onAfterSendInformation();

	boolean onBeforeCancelDelegation();

	boolean onAfterCancelDelegation();

	boolean onBeforeRefuseDelegation();

	boolean onAfterRefuseDelegation();

	boolean onBeforeDelegate();

	boolean onAfterDelegate();

	boolean onBeforeDelegateTaskOnly();

	boolean onAfterDelegateTaskOnly();

	void onAfterFieldChanged(ICoreField field);

}
