package com.solrevex.hdf5;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * UTF-8 helpers for writing strings. A {@code null} string counts and writes as empty.
 */
public final class WriterUtilities {

	private WriterUtilities() {
	}

	/**
	 * The length of the string in UTF-8 bytes, as {@link String#getBytes} with UTF-8 encodes it (a lone surrogate
	 * becomes one byte).
	 */
	public static int utf8Length(String value) {
		if (value == null) {
			return 0;
		}
		int length = 0;
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c < 0x80) {
				length++;
			} else if (c < 0x800) {
				length += 2;
			} else if (Character.isHighSurrogate(c) && i + 1 < value.length() && Character.isLowSurrogate(value.charAt(i + 1))) {
				length += 4;
				i++;
			} else if (Character.isSurrogate(c)) {
				length++;
			} else {
				length += 3;
			}
		}
		return length;
	}

	/**
	 * Writes the UTF-8 bytes of the string, without terminator.
	 *
	 * @return the number of bytes written
	 */
	public static int writeUtf8Bytes(String value, CustomDataOutput output) throws IOException {
		if (value == null) {
			return 0;
		}
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		output.write(bytes);
		return bytes.length;
	}

	/**
	 * The UTF-8 length padded to a multiple of eight.
	 */
	public static long utf8LengthToEight(String value) {
		long length = utf8Length(value);
		return (length + 7) & ~7L;
	}
}
