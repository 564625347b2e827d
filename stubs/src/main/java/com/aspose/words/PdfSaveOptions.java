// Stand-in for Aspose Words' PdfSaveOptions: saving as PDF, with the default options
package com.aspose.words;

public class PdfSaveOptions {
}
