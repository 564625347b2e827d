// Stand-in for Aspose Words' MailMerge: MERGEFIELD fields (simple or complex) filled from names and values, or from a
// data source over a TableStart:name/TableEnd:name region (a table row or the paragraphs between them) repeated per record
package com.aspose.words;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class MailMerge {

	private static final String TABLE_START = "TableStart:";

	private static final String TABLE_END = "TableEnd:";

	private static final String IMAGE = "Image:";

	private final Document document;

	private IFieldMergingCallback callback;

	MailMerge(Document document) {
		this.document = document;
	}

	public void setFieldMergingCallback(IFieldMergingCallback callback) {
		this.callback = callback;
	}

	/** complex MERGEFIELD fields (begin, instruction, separate, result, end runs of a paragraph) turned into simple ones */
	void normalizeFields() {
		for (Element paragraph : document.elements("p")) {
			// Only complex fields whose runs all sit directly in one paragraph become simple ones;
			// a field spanning paragraphs stays as it is, unlike Aspose, which merges such fields
			// too.
			List<Element> runs = document.children(paragraph, "r");
			for (int i = 0; i < runs.size(); i++) {
				if (!"begin".equals(fieldChar(runs.get(i)))) {
					continue;
				}
				StringBuilder instruction = new StringBuilder();
				List<Element> field = new ArrayList<>();
				List<Element> result = new ArrayList<>();
				boolean separated = false;
				int j = i;
				for (; j < runs.size(); j++) {
					Element run = runs.get(j);
					String type = fieldChar(run);
					if ("end".equals(type)) {
						field.add(run);
						break;
					}
					if ("separate".equals(type)) {
						separated = true;
						field.add(run);
					} else if (separated && type == null) {
						result.add(run);
					} else {
						field.add(run);
						document.children(run, "instrText").forEach(text -> instruction.append(text.getTextContent()));
					}
				}
				if (j == runs.size() || !instruction.toString().trim().startsWith("MERGEFIELD")) {
					continue;
				}
				Element simple = document.create("fldSimple");
				simple.setAttributeNS(Document.W, "w:instr", instruction.toString());
				paragraph.insertBefore(simple, runs.get(i));
				result.forEach(simple::appendChild);
				field.forEach(paragraph::removeChild);
				i = j;
			}
		}
	}

	private String fieldChar(Element run) {
		List<Element> chars = document.children(run, "fldChar");
		return chars.isEmpty() ? null : chars.get(0).getAttributeNS(Document.W, "fldCharType");
	}

	static String fieldName(Element field) {
		String[] words = field.getAttributeNS(Document.W, "instr").trim().split("\\s+");
		return words.length < 2 || !"MERGEFIELD".equals(words[0]) ? null : words[1].replace("\"", "");
	}

	List<Element> fields(Element scope) {
		List<Element> fields = new ArrayList<>();
		org.w3c.dom.NodeList nodes = scope.getElementsByTagNameNS(Document.W, "fldSimple");
		for (int i = 0; i < nodes.getLength(); i++) {
			if (fieldName((Element) nodes.item(i)) != null) {
				fields.add((Element) nodes.item(i));
			}
		}
		return fields;
	}

	public String[] getFieldNames() {
		return fields(document.element).stream().map(MailMerge::fieldName).toArray(String[]::new);
	}

	public void execute(String[] fieldNames, Object[] values) throws Exception {
		for (Element field : fields(document.element)) {
			String name = fieldName(field);
			String plain = name.startsWith(IMAGE) ? name.substring(IMAGE.length()) : name;
			for (int i = 0; i < fieldNames.length; i++) {
				if (fieldNames[i].equalsIgnoreCase(plain)) {
					merge(field, name, values[i]);
					break;
				}
			}
		}
	}

	/**
	 * Repeats the region of the data source's table for each of its records
	 */
	public void executeWithRegions(IMailMergeDataSource dataSource) throws Exception {
		String table = dataSource.getTableName();
		Element start = null;
		Element end = null;
		// Only the first region of the table's name is repeated, unlike Aspose, which merges every
		// region of that name.
		for (Element field : fields(document.element)) {
			if ((TABLE_START + table).equalsIgnoreCase(fieldName(field))) {
				start = field;
			} else if ((TABLE_END + table).equalsIgnoreCase(fieldName(field)) && start != null) {
				end = field;
				break;
			}
		}
		if (end == null) {
			return;
		}
		List<Element> template = region(start, end);
		org.w3c.dom.Node before = template.get(0);
		while (dataSource.moveNext()) {
			for (Element node : template) {
				Element copy = (Element) node.cloneNode(true);
				before.getParentNode().insertBefore(copy, before);
				for (Element field : fields(copy)) {
					String name = fieldName(field);
					String plain = name.startsWith(IMAGE) ? name.substring(IMAGE.length()) : name;
					Object[] value = new Object[1];
					if (name.startsWith(TABLE_START) || name.startsWith(TABLE_END)) {
						field.getParentNode().removeChild(field);
					} else if (dataSource.getValue(plain, value)) {
						merge(field, name, value[0]);
					}
				}
			}
		}
		template.forEach(node -> node.getParentNode().removeChild(node));
	}

	/** the row holding both fields, or the children of their nearest common ancestor from the one to the other */
	private List<Element> region(Element start, Element end) {
		List<Element> region = new ArrayList<>();
		Node startRow = new Node(document, start).getAncestor(6);
		if (startRow != null && startRow.equals(new Node(document, end).getAncestor(6))) {
			region.add(startRow.element);
			return region;
		}
		List<org.w3c.dom.Node> ancestors = new ArrayList<>();
		for (org.w3c.dom.Node node = start; node != null; node = node.getParentNode()) {
			ancestors.add(node);
		}
		org.w3c.dom.Node last = end;
		while (!ancestors.contains(last.getParentNode())) {
			last = last.getParentNode();
		}
		org.w3c.dom.Node first = ancestors.get(ancestors.indexOf(last.getParentNode()) - 1);
		for (org.w3c.dom.Node node = first; node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				region.add((Element) node);
			}
			if (node == last) {
				break;
			}
		}
		return region;
	}

	private void merge(Element field, String name, Object value) throws Exception {
		Element replacement;
		// Only byte arrays become pictures; any other value for an Image: field is written as
		// text, unlike Aspose, which also takes a stream, file name or URL.
		if (name.startsWith(IMAGE) && value instanceof byte[]) {
			ImageFieldMergingArgs args = new ImageFieldMergingArgs(name, value);
			if (callback != null) {
				callback.imageFieldMerging(args);
			}
			byte[] bytes = args.getImageStream() == null ? (byte[]) value : args.getImageStream().readAllBytes();
			replacement = Shape.create(document, bytes, 0, 0).element;
		} else {
			replacement = document.textRun(value == null ? "" : value.toString());
			List<Element> runs = document.children(field, "r");
			if (!runs.isEmpty() && !document.children(runs.get(0), "rPr").isEmpty()) {
				replacement.insertBefore(document.children(runs.get(0), "rPr").get(0).cloneNode(true), replacement.getFirstChild());
			}
		}
		field.getParentNode().replaceChild(replacement, field);
	}

	/** removes the fields left */
	public void deleteFields() {
		for (Element field : fields(document.element)) {
			field.getParentNode().removeChild(field);
		}
	}

}
