// Stand-in for Aspose Cells' CellsException: a stream that is no spreadsheet
package com.aspose.cells;

public class CellsException extends Exception {

	private static final long serialVersionUID = 1L;

	public CellsException(String message) {
		super(message);
	}
}
