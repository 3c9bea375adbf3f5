/*
 * Tests that SeriesIO writes a real-indexed or date-indexed series to CSV and reads it back
 * unchanged. It also tests that the series builder and the reader reject invalid input.
 */
package com.solrevex.timeseriesanalysis;

import static com.solrevex.timeseriesanalysis.TestSeries.assertValues;
import static com.solrevex.timeseriesanalysis.TestSeries.list;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.solrevex.timeseriesanalysis.datamodel.exception.IllegalSeriesLengthException;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilder;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilders;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.IRealValuesSeries;
import com.solrevex.timeseriesanalysis.demo.SeriesIO;
import com.solrevex.timeseriesanalysis.exception.ArgumentIsEmptyException;
import com.solrevex.timeseriesanalysis.exception.InvalidValueException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SeriesIOTest {

	@Test
	void seriesIsWrittenToCsvAndReadBack(@TempDir Path folder) throws Exception {
		// The written file has no header: each line is the index, the separator, then the value as
		// a double. The reader infers a REAL index from that text.
		String realFile = folder.resolve("real.csv").toString();
		SeriesIO.writeISeriesToCSV(SeriesBuilders.realValues().realIndex(list(0.5, 1.5)).addRealValues(list(3, 4)).build(),
				realFile, ';', null);
		assertEquals(List.of("0.5;3.0", "1.5;4.0"), Files.readAllLines(Path.of(realFile)));
		IRealValuesSeries<?> real = SeriesIO.readISeriesFromCSV(realFile, ';', 0, null);
		assertEquals(SeriesBuilder.IndexType.REAL, real.getIndexType());
		assertValues(real.getValues(0), 3, 4);

		// The day is taken at local start of day, so writing it as a date only and parsing it back
		// gives the same Instant.
		DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd");
		Instant day = LocalDate.of(2024, 5, 1).atStartOfDay(ZoneId.systemDefault()).toInstant();
		String timeFile = folder.resolve("time.csv").toString();
		SeriesIO.writeISeriesToCSV(SeriesBuilders.realValues().timeIndex(List.of(day)).addRealValues(list(7)).build(),
				timeFile, ',', format);
		IRealValuesSeries<?> time = SeriesIO.readISeriesFromCSV(timeFile, ',', 0, format);
		assertEquals(List.of(day), time.getIndexValues());
		assertValues(time.getValues(0), 7);
	}

	@Test
	void invalidSeriesAreRejected(@TempDir Path folder) throws Exception {
		// The same builder is reused across the checks. The test expects rejection of a build with
		// no data, a length mismatch of 2 index values against 1 value, a decreasing index, a NaN
		// index value, and nominal values added to a real-values builder. A file of text only must
		// fail with IOException when read.
		SeriesBuilder<IRealValuesSeries<?>> builder = SeriesBuilders.realValues();
		assertThrows(ArgumentIsEmptyException.class, builder::build);
		assertThrows(IllegalSeriesLengthException.class, () -> builder.realIndex(list(0, 1)).addRealValues(list(1)).build());
		assertThrows(IllegalArgumentException.class, () -> builder.realIndex(list(1, 0)));
		assertThrows(InvalidValueException.class, () -> builder.realIndex(list(0, Double.NaN)));
		assertThrows(IllegalArgumentException.class,
				() -> builder.addValues(List.of("a"), SeriesBuilder.ValuesType.NOMINAL, "nominal"));
		Path text = Files.writeString(folder.resolve("text.csv"), "a;b\n");
		assertThrows(java.io.IOException.class, () -> SeriesIO.readISeriesFromCSV(text.toString(), ';', 0, null));
	}
}
