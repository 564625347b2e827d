// Stand-in for the Aspose libraries' PDF rendering (PDFBox): the text of the paragraphs and table rows, and the pictures,
// in pages of the document's size
package com.aspose.words;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PdfText {

	private static final float FONT_SIZE = 11;

	private static final float LEADING = 14;

	private final PDDocument pdf = new PDDocument();

	private final PDRectangle size;

	private final float margin;

	private PDPageContentStream stream;

	private float y;

	public PdfText() {
		this(PDRectangle.A4, 56);
	}

	private PdfText(PDRectangle size, float margin) {
		this.size = size;
		this.margin = margin;
	}

	PdfText(Document document) throws IOException {
		this(new PDRectangle((float) new PageSetup(document).getPageWidth(), (float) new PageSetup(document).getPageHeight()), 0);
		// Only paragraphs and tables directly under the body are drawn, as lines in one font and
		// size with cells joined by bars, unlike Aspose, which renders the document's own layout
		// and formatting.
		for (org.w3c.dom.Node child = document.element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if ("p".equals(child.getLocalName())) {
				paragraph(document, (Element) child);
			} else if ("tbl".equals(child.getLocalName())) {
				for (Element row : document.children((Element) child, "tr")) {
					List<String> cells = new ArrayList<>();
					for (Element cell : document.children(row, "tc")) {
						cells.add(String.join(" ", document.children(cell, "p").stream().map(PdfText::text).toArray(String[]::new)));
					}
					line(String.join(" | ", cells));
				}
			}
		}
	}

	private void paragraph(Document document, Element paragraph) throws IOException {
		NodeList breaks = paragraph.getElementsByTagNameNS(Document.W, "br");
		for (int i = 0; i < breaks.getLength(); i++) {
			if ("page".equals(((Element) breaks.item(i)).getAttributeNS(Document.W, "type"))) {
				newPage();
			}
		}
		String text = text(paragraph);
		if (!text.isEmpty()) {
			line(text);
		}
		NodeList blips = paragraph.getElementsByTagNameNS("http://schemas.openxmlformats.org/drawingml/2006/main", "blip");
		for (int i = 0; i < blips.getLength(); i++) {
			byte[] picture = document.picture(((Element) blips.item(i)).getAttributeNS(Document.R, "embed"));
			org.w3c.dom.Node run = blips.item(i);
			while (!"r".equals(run.getLocalName())) {
				run = run.getParentNode();
			}
			Element extent = (Element) ((Element) run).getElementsByTagNameNS("http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing", "extent").item(0);
			if (picture != null) {
				image(PDImageXObject.createFromByteArray(pdf, picture, "picture"), Long.parseLong(extent.getAttribute("cx")) / 12700f,
						Long.parseLong(extent.getAttribute("cy")) / 12700f, document.pagePictures.get(run));
			}
		}
	}

	/** the text of the runs of a paragraph (tabs as tabs) */
	static String text(Element paragraph) {
		StringBuilder text = new StringBuilder();
		NodeList nodes = paragraph.getElementsByTagNameNS(Document.W, "*");
		for (int i = 0; i < nodes.getLength(); i++) {
			String name = nodes.item(i).getLocalName();
			if ("t".equals(name)) {
				text.append(nodes.item(i).getTextContent());
			} else if ("tab".equals(name) && "r".equals(nodes.item(i).getParentNode().getLocalName())) {
				text.append('\t');
			}
		}
		return text.toString();
	}

	public void newPage() throws IOException {
		if (stream != null) {
			stream.close();
		}
		PDPage page = new PDPage(size);
		pdf.addPage(page);
		stream = new PDPageContentStream(pdf, page);
		y = size.getHeight() - Math.max(margin, 36);
	}

	/** the text, wrapped to the page width, on the next lines */
	public void line(String text) throws IOException {
		float width = size.getWidth() - 2 * Math.max(margin, 36);
		StringBuilder line = new StringBuilder();
		for (String word : printable(text).split(" ")) {
			String next = line.length() == 0 ? word : line + " " + word;
			if (line.length() > 0 && PDType1Font.HELVETICA.getStringWidth(next) / 1000 * FONT_SIZE > width) {
				show(line.toString());
				line.setLength(0);
				line.append(word);
			} else {
				line.setLength(0);
				line.append(next);
			}
		}
		show(line.toString());
	}

	private void show(String text) throws IOException {
		if (stream == null || y < Math.max(margin, 36) + LEADING) {
			newPage();
		}
		y -= LEADING;
		stream.beginText();
		stream.setFont(PDType1Font.HELVETICA, FONT_SIZE);
		stream.newLineAtOffset(Math.max(margin, 36), y);
		stream.showText(text);
		stream.endText();
	}

	private static String printable(String text) {
		StringBuilder printable = new StringBuilder();
		for (char c : text.replace('\t', ' ').replace('\u00a0', ' ').toCharArray()) {
			try {
				// Characters the standard Helvetica font cannot encode become question marks,
				// unlike Aspose, which embeds fonts for them.
				PDType1Font.HELVETICA.encode(String.valueOf(c));
				printable.append(c);
			} catch (Exception e) {
				printable.append('?');
			}
		}
		return printable.toString();
	}

	/** the image of the size in points, at its place on the page, else on the next lines scaled down to fit in the page */
	private void image(PDImageXObject image, float width, float height, double[] place) throws IOException {
		if (stream == null) {
			newPage();
		}
		if (place != null) {
			stream.drawImage(image, (float) place[0], size.getHeight() - (float) place[1] - height, width, height);
			return;
		}
		float scale = Math.min(1, Math.min(size.getWidth() / width, y / height));
		y -= height * scale;
		stream.drawImage(image, (size.getWidth() - width * scale) / 2, y, width * scale, height * scale);
	}

	public void save(OutputStream out) throws IOException {
		if (stream == null) {
			newPage();
		}
		stream.close();
		pdf.save(out);
		pdf.close();
	}
}
