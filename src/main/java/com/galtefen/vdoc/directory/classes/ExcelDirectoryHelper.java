package com.galtefen.vdoc.directory.classes;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Sheets and structure paths of the directory workbooks. A path is "A/B/C", a slash inside a label written "\/".
 */
public class ExcelDirectoryHelper {

	private static final String SEPARATOR = "(?<!\\\\)/";

	/**
	 * @return the sheets named by the beginning, alone or followed by other characters than letters ("User",
	 *         "User 2", not "UserGroup")
	 */
	public static List<HSSFSheet> getSheetStartWith(HSSFWorkbook workbook, String sheetNameBeginning) {
		List<HSSFSheet> sheets = new ArrayList<HSSFSheet>();
		for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
			String name = workbook.getSheetName(i);
			if (name.startsWith(sheetNameBeginning)
					&& (name.length() == sheetNameBeginning.length() || !Character.isLetter(name.charAt(sheetNameBeginning.length())))) {
				sheets.add(workbook.getSheetAt(i));
			}
		}
		return sheets;
	}

	/**
	 * @return the number of rows below the headers
	 */
	public static int getSheetsTotalRows(List<HSSFSheet> sheets) {
		int total = 0;
		for (HSSFSheet sheet : sheets) {
			total += sheet.getLastRowNum();
		}
		return total;
	}

	/**
	 * @return the last level of the path, unescaped
	 */
	public static String getStructureLabel(String path) {
		String[] levels = path.split(SEPARATOR);
		return levels[levels.length - 1].replace("\\/", "/");
	}

	/**
	 * @return the path without its last level, null for a root
	 */
	public static String getStructureParent(String path) {
		String[] levels = path.split(SEPARATOR);
		if (levels.length < 2) {
			return null;
		}
		return path.substring(0, path.length() - levels[levels.length - 1].length() - 1);
	}
}
