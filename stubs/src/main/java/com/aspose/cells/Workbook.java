// Stand-in for Aspose Cells' Workbook: a spreadsheet read by POI (.xls, .xlsx), saved as PDF with the text of its cells
package com.aspose.cells;

import com.aspose.words.PdfText;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class Workbook {

	private final org.apache.poi.ss.usermodel.Workbook workbook;

	public Workbook(InputStream stream) throws CellsException {
		try {
			workbook = WorkbookFactory.create(stream);
		} catch (Exception e) {
			throw new CellsException(e.getMessage());
		}
	}

	/**
	 * Writes only sheet names and cell text and ignores options; Aspose Cells renders the sheets'
	 * layout.
	 */
	public void save(OutputStream out, PdfSaveOptions options) throws Exception {
		PdfText pdf = new PdfText();
		DataFormatter formatter = new DataFormatter();
		for (Sheet sheet : workbook) {
			pdf.newPage();
			pdf.line(sheet.getSheetName());
			for (Row row : sheet) {
				List<String> cells = new ArrayList<>();
				row.forEach(cell -> cells.add(formatter.formatCellValue(cell)));
				pdf.line(String.join(" | ", cells));
			}
		}
		pdf.save(out);
	}
}
