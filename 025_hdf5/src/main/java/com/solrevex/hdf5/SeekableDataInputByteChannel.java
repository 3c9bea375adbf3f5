/*
 * Combines seekable channel operations with the typed reads of CustomDataInput in one type.
 */
package com.solrevex.hdf5;

import java.nio.channels.SeekableByteChannel;

public interface SeekableDataInputByteChannel extends SeekableByteChannel, CustomDataInput {
}
