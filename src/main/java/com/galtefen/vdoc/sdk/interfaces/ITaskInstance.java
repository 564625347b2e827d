/*
 * One instance of a task within a workflow instance, keyed by a storage key; its end date can be
 * set and operators can be added to it.
 */
package com.galtefen.vdoc.sdk.interfaces;

import java.util.Collection;
import java.util.Date;

public interface ITaskInstance {

	public IStorageKey getId();

	public ITask getTask();

	public IWorkflowInstance getWorkflowInstance();

	public void setEndedDate(Date date);

	public Collection<? extends IOperator> getOperators();

	public void addOperator(IOperator operator);
}
