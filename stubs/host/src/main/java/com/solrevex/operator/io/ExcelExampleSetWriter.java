/*
 * Stand-in for the absent host program: writes an example set as an Excel workbook (.xlsx, with
 * Apache POI): one sheet, a header row of the names, one row per example; nominal values as text,
 * numbers and dates as numbers in the given formats, missing values as empty cells.
 */
package com.solrevex.operator.io;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.OperatorProgress;

public final class ExcelExampleSetWriter {

	private ExcelExampleSetWriter() {}

	public static void writeXLSX(ExampleSet exampleSet, String sheetName, String dateFormat, String numberFormat, OutputStream out,
			OperatorProgress progress) throws IOException {
		List<Attribute> attributes = new ArrayList<>();
		for (Iterator<Attribute> all = exampleSet.getAttributes().allAttributes(); all.hasNext();) {
			attributes.add(all.next());
		}
		try (XSSFWorkbook workbook = new XSSFWorkbook()) {
			Sheet sheet = workbook.createSheet(sheetName == null || sheetName.isEmpty() ? "Data" : sheetName);
			CellStyle dateStyle = workbook.createCellStyle();
			dateStyle.setDataFormat(workbook.createDataFormat().getFormat(dateFormat));
			CellStyle numberStyle = workbook.createCellStyle();
			numberStyle.setDataFormat(workbook.createDataFormat().getFormat(numberFormat));
			Row header = sheet.createRow(0);
			for (int i = 0; i < attributes.size(); i++) {
				header.createCell(i).setCellValue(attributes.get(i).getName());
			}
			int rowIndex = 1;
			for (Example example : exampleSet) {
				Row row = sheet.createRow(rowIndex++);
				for (int i = 0; i < attributes.size(); i++) {
					Attribute attribute = attributes.get(i);
					double value = example.getValue(attribute);
					if (Double.isNaN(value)) {
						continue;
					}
					Cell cell = row.createCell(i);
					if (attribute.isNominal()) {
						cell.setCellValue(attribute.getMapping().mapIndex((int) value));
					} else if (attribute.isDateTime()) {
						cell.setCellValue(new Date((long) value));
						cell.setCellStyle(dateStyle);
					} else {
						cell.setCellValue(value);
						cell.setCellStyle(numberStyle);
					}
				}
			}
			workbook.write(out);
		}
	}
}
