// Stand-in for Aspose Slides' PdfOptions: saving as PDF, with the default options
package com.aspose.slides;

public class PdfOptions {
}
