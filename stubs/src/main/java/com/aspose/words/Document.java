// Stand-in for Aspose Words' Document: loads .docx (POI), .odt (its text) and .doc (POI scratchpad, its text), keeps the
// WordprocessingML body as a DOM, and saves it as .docx, .odt or PDF (PDFBox)
package com.aspose.words;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.extractor.WordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFPictureData;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Document extends CompositeNode {

	static final String W = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";

	static final String R = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";

	private static final String ODT_TEXT = "urn:oasis:names:tc:opendocument:xmlns:text:1.0";

	final XWPFDocument xwpf;

	private final int loadFormat;

	private final MailMerge mailMerge = new MailMerge(this);

	/** the picture runs placed on the page, off the text: their left and top in points */
	final java.util.Map<Element, double[]> pagePictures = new java.util.HashMap<>();

	private int bookmarkId = 1000;

	public Document() throws Exception {
		this(new XWPFDocument(), null, 20);
	}

	public Document(InputStream inputStream) throws Exception {
		this(load(inputStream));
	}

	private Document(Object[] loaded) throws Exception {
		this((XWPFDocument) loaded[0], (org.w3c.dom.Document) loaded[1], (Integer) loaded[2]);
	}

	private Document(XWPFDocument xwpf, org.w3c.dom.Document dom, int loadFormat) throws Exception {
		super(null, body(dom));
		this.document = this;
		this.xwpf = xwpf;
		this.loadFormat = loadFormat;
		// Complex MERGEFIELD fields are rewritten as simple fields on every load, so a .docx saved
		// from here holds them in that form, unlike Aspose, which keeps fields as they were
		// loaded.
		mailMerge.normalizeFields();
	}

	private static Element body(org.w3c.dom.Document dom) throws Exception {
		if (dom == null) {
			// A new Document here has a body with no paragraph and no section properties, unlike
			// Aspose, whose new Document already holds one section with an empty paragraph.
			dom = parse(("<w:document xmlns:w=\"" + W + "\" xmlns:r=\"" + R + "\"><w:body/></w:document>").getBytes("UTF-8"));
		}
		return (Element) dom.getElementsByTagNameNS(W, "body").item(0);
	}

	static org.w3c.dom.Document parse(byte[] xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	private static Object[] load(InputStream inputStream) throws Exception {
		byte[] bytes = inputStream.readAllBytes();
		byte[] documentXml = entry(bytes, "word/document.xml");
		if (documentXml != null) {
			return new Object[] { new XWPFDocument(new ByteArrayInputStream(bytes)), parse(documentXml), 20 };
		}
		// An .odt or .doc keeps only the plain text of its paragraphs, one run each, with no
		// tables, formatting or pictures, unlike Aspose, which loads the whole document.
		List<String> paragraphs = new ArrayList<>();
		int format;
		byte[] content = entry(bytes, "content.xml");
		if (content != null) {
			NodeList nodes = parse(content).getElementsByTagNameNS(ODT_TEXT, "*");
			for (int i = 0; i < nodes.getLength(); i++) {
				if ("p".equals(nodes.item(i).getLocalName()) || "h".equals(nodes.item(i).getLocalName())) {
					paragraphs.add(nodes.item(i).getTextContent());
				}
			}
			format = 50;
		} else if (bytes.length > 8 && (bytes[0] & 0xff) == 0xd0 && (bytes[1] & 0xff) == 0xcf) {
			try (WordExtractor extractor = new WordExtractor(new HWPFDocument(new ByteArrayInputStream(bytes)))) {
				for (String paragraph : extractor.getParagraphText()) {
					paragraphs.add(paragraph.replaceAll("[\\r\\n]+$", ""));
				}
			}
			format = 10;
		} else {
			throw new UnsupportedFileFormatException("Unknown file format");
		}
		Document document = new Document();
		for (String paragraph : paragraphs) {
			document.appendChild(new Paragraph(document)).element.appendChild(document.textRun(paragraph));
		}
		return new Object[] { document.xwpf, document.element.getOwnerDocument(), format };
	}

	static byte[] entry(byte[] zip, String name) throws Exception {
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				if (entry.getName().equals(name)) {
					return in.readAllBytes();
				}
			}
		} catch (Exception e) {
			// not a zip
		}
		return null;
	}

	public int getOriginalLoadFormat() {
		return loadFormat;
	}

	public Range getRange() {
		return new Range(this);
	}

	public MailMerge getMailMerge() {
		return mailMerge;
	}

	public void acceptAllRevisions() {
		for (String name : new String[] { "del", "moveFrom", "rPrChange", "pPrChange", "tblPrChange", "trPrChange", "tcPrChange", "sectPrChange" }) {
			new NodeCollection(elements(name)).clear();
		}
		for (String name : new String[] { "ins", "moveTo" }) {
			for (Element wrapper : elements(name)) {
				if (wrapper.getParentNode() != null && !"rPr".equals(wrapper.getParentNode().getLocalName())) {
					while (wrapper.getFirstChild() != null) {
						wrapper.getParentNode().insertBefore(wrapper.getFirstChild(), wrapper);
					}
					wrapper.getParentNode().removeChild(wrapper);
				}
			}
		}
	}

	/**
	 * @return the nodes of the type: 19, the comments (their ranges and references)
	 */
	public NodeCollection getChildNodes(int nodeType, boolean deep) {
		// Both arguments are ignored: comment range starts, ends and the runs holding comment
		// references come back whatever type is asked for, unlike Aspose, which returns the nodes
		// of the given type.
		List<Element> comments = new ArrayList<>();
		comments.addAll(elements("commentRangeStart"));
		comments.addAll(elements("commentRangeEnd"));
		for (Element reference : elements("commentReference")) {
			comments.add((Element) reference.getParentNode());
		}
		return new NodeCollection(comments);
	}

	public void save(OutputStream out, PdfSaveOptions options) throws Exception {
		// The options are ignored, unlike Aspose, which applies them.
		save(out, 40);
	}

	/**
	 * Saves as 40 (PDF), 50 (.odt) or else as .docx
	 */
	public void save(OutputStream out, int saveFormat) throws Exception {
		// Any format code other than 40 and 50 gives a .docx, unlike Aspose, which writes the
		// format asked for.
		if (saveFormat == 40) {
			new PdfText(this).save(out);
		} else if (saveFormat == 50) {
			saveOdt(out);
		} else {
			ByteArrayOutputStream docx = new ByteArrayOutputStream();
			xwpf.write(docx);
			ByteArrayOutputStream xml = new ByteArrayOutputStream();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(element.getOwnerDocument()), new StreamResult(xml));
			try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(docx.toByteArray())); ZipOutputStream zip = new ZipOutputStream(out)) {
				for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
					zip.putNextEntry(new ZipEntry(entry.getName()));
					zip.write(entry.getName().equals("word/document.xml") ? xml.toByteArray() : in.readAllBytes());
					zip.closeEntry();
				}
			}
		}
	}

	private void saveOdt(OutputStream out) throws Exception {
		StringBuilder content = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><office:document-content xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\" xmlns:text=\"")
				.append(ODT_TEXT).append("\" office:version=\"1.2\"><office:body><office:text>");
		// Only the plain text of each paragraph is written, with tables and formatting left out,
		// unlike Aspose's full .odt export.
		for (Element paragraph : elements("p")) {
			content.append("<text:p>").append(PdfText.text(paragraph).replace("&", "&amp;").replace("<", "&lt;")).append("</text:p>");
		}
		content.append("</office:text></office:body></office:document-content>");
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("mimetype"));
			zip.write("application/vnd.oasis.opendocument.text".getBytes("UTF-8"));
			zip.putNextEntry(new ZipEntry("content.xml"));
			zip.write(content.toString().getBytes("UTF-8"));
			zip.putNextEntry(new ZipEntry("META-INF/manifest.xml"));
			zip.write(("<manifest:manifest xmlns:manifest=\"urn:oasis:names:tc:opendocument:xmlns:manifest:1.0\"><manifest:file-entry manifest:full-path=\"/\" "
					+ "manifest:media-type=\"application/vnd.oasis.opendocument.text\"/><manifest:file-entry manifest:full-path=\"content.xml\" manifest:media-type=\"text/xml\"/></manifest:manifest>")
					.getBytes("UTF-8"));
			zip.closeEntry();
		}
	}

	byte[] picture(String relationId) {
		XWPFPictureData data = xwpf.getPictureDataByID(relationId);
		return data == null ? null : data.getData();
	}

	/** the body elements of the name, in document order ("*": all) */
	List<Element> elements(String localName) {
		List<Element> result = new ArrayList<>();
		NodeList nodes = element.getElementsByTagNameNS(W, localName);
		for (int i = 0; i < nodes.getLength(); i++) {
			result.add((Element) nodes.item(i));
		}
		return result;
	}

	List<Element> children(Element parent, String localName) {
		List<Element> result = new ArrayList<>();
		for (org.w3c.dom.Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && localName.equals(child.getLocalName())) {
				result.add((Element) child);
			}
		}
		return result;
	}

	Element create(String localName) {
		return element.getOwnerDocument().createElementNS(W, "w:" + localName);
	}

	Element textRun(String text) {
		Element run = create("r");
		Element t = create("t");
		t.setAttributeNS("http://www.w3.org/XML/1998/namespace", "xml:space", "preserve");
		t.setTextContent(text);
		run.appendChild(t);
		return run;
	}

	Element bookmarkNode(String localName, String name) {
		Element node = create(localName);
		if ("bookmarkStart".equals(localName)) {
			bookmarkId++;
			node.setAttributeNS(W, "w:name", name);
		}
		node.setAttributeNS(W, "w:id", String.valueOf(bookmarkId));
		return node;
	}

	/** the child of the properties element (made first child when missing) of the element, made when missing */
	Element property(Element parent, String properties, String name) {
		List<Element> found = children(parent, properties);
		Element pr = found.isEmpty() ? (Element) parent.insertBefore(create(properties), parent.getFirstChild()) : found.get(0);
		found = children(pr, name);
		return found.isEmpty() ? (Element) pr.appendChild(create(name)) : found.get(0);
	}

	Node wrap(Element element) {
		switch (element.getLocalName()) {
		case "tbl":
			return new Table(this, element);
		case "tr":
			return new Row(this, element);
		case "tc":
			return new Cell(this, element);
		default:
			return new Paragraph(this, element);
		}
	}
}
