package com.galtefen.vdoc.sdk.ui.designer.impl;

/**
 * Helpers of the diagram's clipboard.
 */
public class ClipBoardHelper {

	public static boolean isEmpty(ClipBoard clipBoard) {
		return clipBoard.getElements().isEmpty();
	}
}
