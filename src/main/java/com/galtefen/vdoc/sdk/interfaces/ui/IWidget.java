/*
 * A writable widget with an id that can read and change its parent block.
 */
package com.galtefen.vdoc.sdk.interfaces.ui;

public interface IWidget extends IWritable {

	String getId();

	IBlock getParentBlock();

	void setParentBlock(IBlock block);
}
