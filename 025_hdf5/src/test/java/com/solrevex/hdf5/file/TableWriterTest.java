/*
 * Tests the HDF5 table writer end to end and its buffered channels. The main test fills an
 * ArrayTableWriter with one column of each numeric and string kind and writes it to a file. It
 * checks the file through h5dump, which must be on the path. It then writes the same table over a
 * loopback socket and compares the bytes. Other tests cover files without rows or with a null
 * dataspace, seeking in the buffered input and output channels, and how string columns choose
 * their storage.
 */
package com.solrevex.hdf5.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrevex.hdf5.BufferedInChannel;
import com.solrevex.hdf5.BufferedOutChannel;
import com.solrevex.hdf5.file.ColumnDescriptor.StorageType;
import com.solrevex.hdf5.message.data.DefaultDataType;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TableWriterTest {

	@TempDir
	Path dir;

	/**
	 * Gives the descriptor the row count and lets it choose the storage type itself.
	 */
	private static StringColumnDescriptor nominal(String name, List<String> dictionary, int rows) {
		return new StringColumnDescriptor(name, Hdf5ColumnType.NOMINAL, null, dictionary, dictionary::contains, rows);
	}

	/**
	 * Fixes the storage type and whether strings are stored at a fixed length, without a row
	 * count.
	 */
	private static StringColumnDescriptor nominal(String name, List<String> dictionary, StorageType type, boolean fixed) {
		return new StringColumnDescriptor(name, Hdf5ColumnType.NOMINAL, null, dictionary, dictionary::contains, type, fixed);
	}

	/** Runs h5dump, which also checks the checksums, and asserts that its output holds all parts. */
	private static void assertDump(Path file, String... parts) throws IOException, InterruptedException {
		// Standard error is merged into the output so that a failing dump shows its messages in
		// the assertion. The output is read in full before waitFor, so the process never blocks on
		// a full pipe.
		Process process = new ProcessBuilder("h5dump", file.toString()).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes());
		assertEquals(0, process.waitFor(), output);
		for (String part : parts) {
			assertTrue(output.contains(part), part);
		}
	}

	@Test
	void writesAllColumnKindsToFileAndThroughSocket() throws Exception {
		ArrayTableWriter writer = new ArrayTableWriter(false);
		// larger than a heap collection of 64 KiB
		String longNote = "x".repeat(70000);
		ColumnDescriptor[] columns = {
				new NumericColumnDescriptor("id", Hdf5ColumnType.INTEGER, Hdf5ColumnRole.ID),
				new NumericColumnDescriptor("price", Hdf5ColumnType.REAL, Hdf5ColumnRole.LABEL),
				new NumericColumnDescriptor("clock", Hdf5ColumnType.TIME, null),
				NumericColumnDescriptor.createDateTime("day", null, false),
				NumericColumnDescriptor.createDateTime("stamp", null, true),
				nominal("colour", List.of("red", "green", "blue"), 3),
				nominal("flag", List.of("yes", "no"), 3),
				nominal("code", List.of("a1", "b2", "c3"), StorageType.STRING_RAW, true),
				nominal("note", List.of("ä", longNote, "z"), StorageType.STRING_RAW, false),
				nominal("city", List.of("Köln", "Paris"), StorageType.STRING_DICTIONARY, false)};
		// data[i] belongs to columns[i], and every array holds the three rows passed to write.
		Object[] data = {new double[]{1, 2, 3}, new double[]{1.5, Double.NaN, -2.25}, new long[]{0, 3_600_000_000_000L, 5},
				new long[]{0, 1_700_000_000L, -1}, new long[]{10, 20, 30}, new String[]{"red", null, "blue"},
				new String[]{"no", "yes", null}, new String[]{"a1", null, "c3"}, new String[]{"ä", longNote, null},
				new String[]{"Paris", "Köln", null}};
		for (int i = 0; i < columns.length; i++) {
			writer.values.put(columns[i], data[i]);
		}
		// columns[4] is the date-time column created with true, the one whose extra int per row is
		// asked for by writeAdditionalData.
		writer.nanos.put(columns[4], new int[]{0, 500, 999_999_999});
		Map<String, String> annotations = new LinkedHashMap<>();
		annotations.put("source", "unit test");
		annotations.put("author", "me");
		Map<String, Pair<Class<?>, Object>> rootAttributes = new LinkedHashMap<>();
		rootAttributes.put("version", Pair.of(Integer.class, 7));
		rootAttributes.put("title", Pair.of(String.class, "sales"));
		rootAttributes.put("scale", Pair.of(Double.class, 0.5));

		Path file = dir.resolve("table.h5");
		writer.write(columns, annotations, 3, rootAttributes, file);
		// Nominal values with dictionary storage dump as indices counted from 1, with 0 for
		// missing. For colour (red, null, blue) that gives 1, 0, 3. The dictionary data sets list
		// the missing representation first. The long note takes 16 + 70000 = 70016 bytes in the
		// heap, more than a 65536-byte collection, so it gets a collection of its own and must
		// still dump whole.
		assertDump(file, "\"rows\" {", "(0): 3", "\"columns\" {", "(0): 10", "\"title\"", "\"sales\"", "(0): 0.5",
				"DATASET \"a0\"", "(0): 1, 2, 3", "\"integer\"", "(0): 1.5, nan, -2.25", "\"label\"",
				"(0): 0, 3600000000000, 5", "\"time\"", "(0): 0, 1700000000, -1", "\"date_time\"",
				"(0): 10, 20, 30", "DATASET \"a4a\"", "\"/a4a\"", "(0): 0, 500, 999999999",
				"(0): 1, 0, 3", "\"/d5\"", "(0): \" NULL\", \"red\\000\\000\", \"green\", \"blue\\000\"",
				"(0): \" NULL\", \"yes\\000\\000\", \"no\\000\\000\\000\"", "(0): 2, 1, 0",
				"(0): \"a1\\000\\000\\000\", \" NULL\", \"c3\\000\\000\\000\"",
				"(0): \"\\37777777703\\37777777644\",", "(1): \"" + longNote + "\"", "(2): \" NULL\"",
				"\"/d9\"", "(0): \" NULL\", \"K\\37777777703\\37777777666ln\", \"Paris\"",
				"(0,0): \"source\\000\\000\\000\", \"unit test\",", "(1,0): \"author\\000\\000\\000\", \"me\\000");

		// the same bytes through a buffered channel over a socket
		try (ServerSocketChannel server = ServerSocketChannel.open().bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0))) {
			// The server side accepts and reads on another thread. readAllBytes returns only once
			// the writing side closes its channel, at the end of the try block below.
			CompletableFuture<byte[]> received = CompletableFuture.supplyAsync(() -> {
				try (SocketChannel socket = server.accept()) {
					return socket.socket().getInputStream().readAllBytes();
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			});
			try (BufferedOutChannel channel = new BufferedOutChannel(SocketChannel.open(server.getLocalAddress()))) {
				writer.write(columns, annotations, 3, rootAttributes, channel);
			}
			// The stream written through the socket must equal the file byte for byte. This holds
			// even though the socket cannot seek back like the file channel.
			assertArrayEquals(Files.readAllBytes(file), received.get());
		}
	}

	@Test
	void writesMetadataOnlyWithoutRowsOrData() throws Exception {
		ColumnDescriptor number = new NumericColumnDescriptor("n", Hdf5ColumnType.REAL, null);
		ColumnDescriptor colour = nominal("colour", List.of("red", "green", "blue"), 0);
		ColumnDescriptor[] columns = {number, colour};
		Path empty = dir.resolve("empty.h5");
		ArrayTableWriter writer = new ArrayTableWriter(false);
		// Zero rows still give a simple dataspace of size 0 and a written dictionary for the
		// nominal column.
		writer.values.put(number, new double[0]);
		writer.values.put(colour, new String[0]);
		writer.write(columns, null, 0, null, empty);
		assertDump(empty, "DATASPACE  SIMPLE { ( 0 ) / ( 0 ) }", "(0): \" NULL\", \"red\\000\\000\", \"green\", \"blue\\000\"");

		// a null data space writer holds no values: writing any would fail
		Path nullSpace = dir.resolve("null.h5");
		// No values are put in this writer, so the dump passing shows that none of the data hooks
		// ran. The row count 3 still appears as an attribute.
		new ArrayTableWriter(true).write(columns, Map.of("k", "v"), 3, null, nullSpace);
		assertDump(nullSpace, "DATASPACE  NULL", "(0): 3", "(0,0): \"k\", \"v\"");
	}

	@Test
	void readChannelSeeksOutsideItsBuffer() throws Exception {
		// Each byte holds its own offset, so a byte read after position(p) must equal p.
		byte[] bytes = new byte[100];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) i;
		}
		Path file = Files.write(dir.resolve("bytes"), bytes);
		try (BufferedInChannel channel = new BufferedInChannel(Files.newByteChannel(file), 16)) {
			channel.readByte();
			channel.readFully(new byte[40]);
			assertEquals(40, channel.position(40).readByte());
			assertEquals(96, channel.position(100).position(96).readByte());
			// After reading byte 96 the position is 97, so only 3 of the 100 requested bytes
			// remain.
			assertThrows(EOFException.class, () -> channel.readFully(new byte[100]));
		}
		// a file smaller than the buffer
		try (BufferedInChannel channel = new BufferedInChannel(Files.newByteChannel(file), 128)) {
			channel.readByte();
			// The whole file fits in the 128-byte buffer, and seeking to its end is allowed.
			assertEquals(100, channel.position(100).position());
		}
	}

	@Test
	void writeChannelSeeksBackOverBufferedBytes() throws Exception {
		Path file = dir.resolve("out");
		try (BufferedOutChannel channel = new BufferedOutChannel(Files.newByteChannel(file, StandardOpenOption.CREATE, StandardOpenOption.WRITE))) {
			channel.writeInt(0x04030201);
			// The file must hold 9, 2, 3, 4. So the int is written least significant byte first.
			// Seeking back inside the still-buffered bytes overwrites one byte without shrinking
			// the size below 4.
			channel.position(0).writeByte(9);
			assertEquals(4, channel.size());
		}
		assertArrayEquals(new byte[]{9, 2, 3, 4}, Files.readAllBytes(file));
	}

	@Test
	void stringColumnsChooseStorageByDictionaryAndRows() {
		// With 200 distinct values, 250 rows keep raw strings and 1000 rows switch to a dictionary
		// with 16-bit indices.
		List<String> values = IntStream.range(0, 200).mapToObj(i -> "v" + i).collect(Collectors.toList());
		assertEquals(StorageType.STRING_RAW, nominal("raw", values, 250).getStorageType());
		StringColumnDescriptor dictionary = nominal("dictionary", values, 1000);
		assertEquals(StorageType.STRING_DICTIONARY, dictionary.getStorageType());
		assertEquals(DefaultDataType.FIXED16, dictionary.getDataType());
		// The dictionary already holds " NULL", so the missing representation is expected to take
		// one more leading space to stay distinct.
		StringColumnDescriptor tiny = nominal("tiny", List.of(" NULL"), 5);
		assertEquals(StorageType.STRING_TINY_DICTIONARY, tiny.getStorageType());
		assertEquals("  NULL", tiny.getMissingRepresentation());
		// a tiny dictionary too large for an object header gets a dictionary data set
		assertEquals(StorageType.STRING_DICTIONARY, nominal("large", List.of("y".repeat(40000)), 5).getStorageType());
		// a value ending in a zero byte cannot be padded, so it goes into the global heap
		assertFalse(nominal("zero", List.of("a\0", "b", "c"), 5).useFixedLength());

		// Each of these mixes a column type with a descriptor or storage it does not fit, and must
		// be rejected.
		assertThrows(IllegalArgumentException.class, () -> new NumericColumnDescriptor("n", Hdf5ColumnType.NOMINAL, null));
		assertThrows(IllegalArgumentException.class, () -> new StringColumnDescriptor("s", Hdf5ColumnType.REAL, null, values, values::contains, 5));
		assertThrows(IllegalArgumentException.class, () -> nominal("s", values, StorageType.STRING_TINY_DICTIONARY, false));
		assertThrows(IllegalArgumentException.class, () -> nominal("s", values, StorageType.NUMERIC, true));
	}
}
