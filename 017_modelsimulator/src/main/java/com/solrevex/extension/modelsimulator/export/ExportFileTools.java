package com.solrevex.extension.modelsimulator.export;

import com.solrevex.example.ExampleSet;
import com.solrevex.operator.OperatorProgress;
import com.solrevex.operator.io.CSVExampleSetWriter;
import com.solrevex.operator.io.ExcelExampleSetWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * Class that takes care of the actual operation of exporting a {@link ExampleSet} to a file
 * based on the {@link ExportTypePanel.ExportTypes}.
 *
 */
public class ExportFileTools {

	/**
	 * Takes an {@link ExampleSet} creates the corresponding file and stores it on disk
	 *
	 * @param data       - the {@link ExampleSet} to export
	 * @param dataName   - the {@link ExampleSet} name
	 * @param file      - the location of the file
	 * @param exportType - the type of the file, e.g. Excel or QLIK
	 * @throws Exception -  the file is null or a directory, or the user has no write access
	 */
	public static void export(final ExampleSet data, final String dataName, File file, ExportTypePanel.ExportTypes exportType) throws Exception {

		if (file == null) {
			throw new Exception("File is null");
		}
		if (file.isDirectory()) {
			throw new Exception("File is a directory");
		}

		/// check if the file ending is already part of the name
		if (!file.getAbsolutePath().endsWith(exportType.getExtension())) {
			// Only types with an extension (QLIK, EXCEL, CSV) may be passed in, since the check
			// calls endsWith on it. A path "out/data" becomes "out/data.xlsx", and "data.xlsx"
			// stays as it is.
			file = new File(file.getAbsolutePath().concat(exportType.getExtension()));
		}

		// This runs after the extension is added, so it tests the file that will actually be
		// written. A file that does not exist yet passes, and the stream below creates it.
		if (file.exists() && !file.canWrite()) {
			throw new Exception("No write access");
		}

		// There is no default branch, so TURBO_PREP and REPOSITORY would write nothing here.
		switch (exportType) {
			case EXCEL:
				exportToExcel(data, dataName, file);
				break;
			case CSV:
				exportToCSV(data, file);
				break;
			case QLIK:
				exportToQlik(data, dataName, file);
				break;
		}

	}

	/**
	 * Helper method for creating Excel Files
	 *
	 */
	private static void exportToExcel(final ExampleSet data, final String dataName, final File file) throws Exception {

		try (OutputStream outputStream = new FileOutputStream(file)) {
			ExcelExampleSetWriter.writeXLSX(data, dataName, "yyyy-MM-dd HH:mm:ss", "0.0", outputStream, null);
		}

	}

	/**
	 * Helper method for creating comma-separated value files
	 *
	 */
	private static void exportToCSV(final ExampleSet data, final File file) throws Exception {
		try (PrintWriter out = new PrintWriter(new FileOutputStream(file))) {

			// The field separator is a comma.
			CSVExampleSetWriter.writeCSV(data, out, ",", true, true, true, (OperatorProgress) null);

			out.flush();
			out.close();
		}
	}

	/**
	 * Helper method for creating Qlik files.
	 *
	 */
	private static void exportToQlik(final ExampleSet data, final String dataName, final File file) throws Exception {

		QlikWriter qlikWriter = new QlikWriter();
		try (OutputStream outputStream = new FileOutputStream(file)) {
			qlikWriter.write(outputStream, data, dataName);
			outputStream.close();
		}

	}

}
