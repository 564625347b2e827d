/*
 * A named action that can reach the task it belongs to.
 */
package com.galtefen.vdoc.sdk.interfaces;

public interface IAction {

	public String getName();

	public ITask getTask();
}
