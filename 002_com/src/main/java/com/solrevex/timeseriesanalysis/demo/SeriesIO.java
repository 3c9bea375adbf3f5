package com.solrevex.timeseriesanalysis.demo;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilder;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilders;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.IDefaultIndexRealValuesSeries;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.IRealIndexRealValuesSeries;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.IRealValuesSeries;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.ITimeIndexRealValuesSeries;
import com.solrevex.timeseriesanalysis.exception.ArgumentIsNullException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Provides input output functionality for ISeries objects.
 */
public abstract class SeriesIO {
    public static final String US_ASCII_STRING = "US_ASCII";

    private SeriesIO() {
    }

    /**
     * Reads file with one value series and stores it in a new instance of ISeries object
     *
     * @param path
     *         the path to the file; a relative path is resolved as a system resource
     * @param delimiter
     *         the delimiter.
     * @param skipFirstNRows
     *         how many lines to skip. 
     * @param timeIndexPattern
     *         if the file is a time index series. Use null if it is not.
     * @return ISeries data structure after the given file
     * @throws IOException
     */
    public static IRealValuesSeries<?> readISeriesFromCSV(String path, char delimiter, int skipFirstNRows, DateTimeFormatter timeIndexPattern) throws IOException {
        if (!new File(path).isAbsolute()) {
            // A relative path is looked up on the system class path, and the file is then opened
            // through the file that resource URL points to.
            URL resource = ClassLoader.getSystemResource(path);
            if (null == resource)
                throw new FileNotFoundException(path);
            try {
                path = new File(resource.toURI()).getPath();
            } catch (URISyntaxException | IllegalArgumentException e) {
                throw new IOException(e);
            }
        }
        List<Double> indices = null;
        List<Instant> timeIndices = null;
        List<Double> values = new ArrayList<>();

        try (CSVReader csvReader = new CSVReader(new FileReader(path), delimiter)) {
            List<String[]> rows = csvReader.readAll();
            if (null == rows)
                throw new IOException("The provided csv file is empty");
            // Keeps at least one row after skipping, so rows.get(0) below always exists.
            if (skipFirstNRows >= rows.size())
                throw new IOException("The number of skipped rows is greater or equal to the total number of rows.");
            // Removing index 0 repeatedly drops the first skipFirstNRows lines, header lines
            // included.
            for (int i = 0; i < skipFirstNRows; i++) {
                rows.remove(0);
            }
            // Only the first remaining row decides the layout. More than one column means column 0
            // is the index and column 1 the value, and any further columns are ignored. A single
            // column means values only, and timeIndexPattern is then not used.
            if(rows.get(0).length > 1) {
                if (null != timeIndexPattern)
                    timeIndices = new ArrayList<>();
                else
                    indices = new ArrayList<>();
            }
            for (int i = 0; i < rows.size(); i++) {
                if(null != timeIndexPattern && null != timeIndices) {
                    // Dates are parsed as LocalDate, so any time of day in the pattern is dropped.
                    // Each date becomes midnight in the system default zone.
                    LocalDate tempDate = LocalDate.parse(rows.get(i)[0], timeIndexPattern);
                    timeIndices.add(tempDate.atStartOfDay().atZone(ZoneId.systemDefault()).toInstant());
                    values.add(Double.parseDouble(rows.get(i)[1]));
                } else if (null != indices) {
                    indices.add(Double.parseDouble(rows.get(i)[0]));
                    values.add(Double.parseDouble(rows.get(i)[1]));
                } else {
                    values.add(Double.parseDouble(rows.get(i)[0]));
                }
            }
        } catch (NumberFormatException e){
            throw new IOException("The provided csv file contains values that can not be parsed to double.");
        }
        SeriesBuilder<IRealValuesSeries<?>> builder = SeriesBuilders.realValues().addRealValues(values);
        // At most one of timeIndices and indices is non-null, so the builder gets at most one
        // index kind.
        if (null != timeIndices) {
            builder.timeIndex(timeIndices);
        }
        if (null != indices) {
            builder.realIndex(indices);
        }
        return builder.build();
    }

    /**
     * Writes the data from an ISeries onto the provided path as a csv file.
     * @param series
     *         the time series which shall be written
     * @param path
     *         the path where will be the new file
     * @param delimiter
     *         the delimiter.
     * @param timeIndexPattern
     *         if the file is a time index series. Use null if it is not.
     * @throws IOException
     */
    public static void writeISeriesToCSV(IRealValuesSeries<?> series, String path, char delimiter, DateTimeFormatter timeIndexPattern) throws IOException {
        if (null == series)
            throw new ArgumentIsNullException("time series");
        // Fields are written without quoting or escaping, and lines end with the platform line
        // separator.
        try (CSVWriter writer = new CSVWriter(new FileWriter(path), delimiter, CSVWriter.NO_QUOTE_CHARACTER, CSVWriter.NO_ESCAPE_CHARACTER, System.getProperty("line.separator"))) {
        Iterator<Instant> timeIndicesStream = null;
        Iterator<Integer> defaultIndicesStream = null;
        Iterator<Double> realIndicesStream = null;
        if (series.getIndexType() == SeriesBuilder.IndexType.TIME) {
            timeIndicesStream = ((ITimeIndexRealValuesSeries) series).getIndexValues().iterator();
        } else if (series.getIndexType() == SeriesBuilder.IndexType.DEFAULT) {
            defaultIndicesStream = ((IDefaultIndexRealValuesSeries) series).getIndexValues().iterator();
        } else {
            realIndicesStream = ((IRealIndexRealValuesSeries) series).getIndexValues().iterator();
        }
        List<Iterator<Double>> valuesStreams = new ArrayList<>();
        for (int i = 0; i < series.getNumberOfSeries(); i++) {
            valuesStreams.add(series.getValues(i).iterator());
        }
        // Each row holds the index followed by one column per value series. Every iterator
        // advances once per row, for getLength() rows.
        for (int i = 0; i < series.getLength(); i++) {
            String[] row = new String[1 + series.getNumberOfSeries()];
            if (null != timeIndicesStream) {
                // Formats in the system default zone, matching the zone used when reading.
                row[0] = timeIndexPattern.withZone(ZoneId.systemDefault()).format(timeIndicesStream.next());
            } else if (null != defaultIndicesStream) {
                row[0] = String.valueOf(defaultIndicesStream.next());
            } else if (null != realIndicesStream) {
                row[0] = String.valueOf(realIndicesStream.next());
            }
            for (int j = 0; j < valuesStreams.size(); j++) {
                row[j + 1] = String.valueOf(valuesStreams.get(j).next());
            }
            writer.writeNext(row);
        }
        }
    }

}
