// Stand-in for Aspose Slides' Presentation: a .pptx read by POI, saved as PDF with the text of its slides
package com.aspose.slides;

import com.aspose.words.PdfText;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTextShape;

public class Presentation {

	private final XMLSlideShow slideShow;

	public Presentation(InputStream stream) throws PptUnsupportedFormatException {
		try {
			slideShow = new XMLSlideShow(stream);
		} catch (Exception e) {
			throw new PptUnsupportedFormatException(e.getMessage());
		}
	}

	/** saves as PDF (format 1) */
	public void save(OutputStream out, int format, PdfOptions options) throws Exception {
		PdfText pdf = new PdfText();
		for (XSLFSlide slide : slideShow.getSlides()) {
			pdf.newPage();
			for (XSLFShape shape : slide.getShapes()) {
				if (shape instanceof XSLFTextShape) {
					pdf.line(((XSLFTextShape) shape).getText());
				}
			}
		}
		pdf.save(out);
	}
}
