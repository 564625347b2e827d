// Stand-in for Aspose Cells' PdfSaveOptions: saving as PDF, with the default options
package com.aspose.cells;

public class PdfSaveOptions {
}
