// Stand-in for Aspose Words' Run: a run of text (w:r)
package com.aspose.words;

public class Run extends Node {

	public Run(Document document, String text) {
		super(document, document.textRun(text));
	}
}
