package com.solrevex.hdf5.file;

import com.solrevex.hdf5.BufferedOutChannel;
import com.solrevex.hdf5.message.AttributeMsgV3;
import com.solrevex.hdf5.metadata.ObjectHeaderV2;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

/**
 * A group whose links are held in its object header, with attributes.
 */
public class Group {

	/** link name to the address of the linked object header */
	private final Map<String, Long> children = new LinkedHashMap<>();
	private final List<AttributeMsgV3> attributes = new ArrayList<>();

	/**
	 * The root group of a table: a hard link to every data set under its key, and the attributes {@code rows},
	 * {@code columns} and the additional ones, each given by its class ({@code String}, {@code Byte}, {@code Integer},
	 * {@code Long} or {@code Double}) and value.
	 */
	public static Group tableRootGroup(Map<String, DataSet> dataSets, int rows, int columns,
									   Map<String, Pair<Class<?>, Object>> additionalAttributes) {
		Group group = new Group();
		for (String name : dataSets.keySet()) {
			group.children.put(name, ObjectHeaderV2.UNDEFINED_ADDRESS);
		}
		group.attributes.add(AttributeMsgV3.of(TableWriter.ATTRIBUTE_ROWS, Integer.class, rows));
		group.attributes.add(AttributeMsgV3.of(TableWriter.ATTRIBUTE_COLUMNS, Integer.class, columns));
		if (additionalAttributes != null) {
			additionalAttributes.forEach((name, value) -> group.attributes.add(AttributeMsgV3.of(name, value.getLeft(), value.getRight())));
		}
		return group;
	}

	public void setChildAddress(String name, long address) {
		children.put(name, address);
	}

	/**
	 * @see ObjectHeaderV2#ObjectHeaderV2(List, boolean, boolean)
	 */
	public ObjectHeaderV2 getHeader(boolean storeTimes, boolean trackCreationOrder) {
		List<ObjectHeaderV2.Message> messages = new ArrayList<>();
		// link info: version 0, no flags, no fractal heap and no name index, so the links are the messages below
		messages.add(ObjectHeaderV2.message(ObjectHeaderV2.LINK_INFO, 18, output -> {
			output.writeShort(0);
			output.writeLong(ObjectHeaderV2.UNDEFINED_ADDRESS);
			output.writeLong(ObjectHeaderV2.UNDEFINED_ADDRESS);
		}));
		// group info: version 0 with default values
		messages.add(ObjectHeaderV2.message(ObjectHeaderV2.GROUP_INFO, 2, output -> output.writeShort(0)));
		for (String name : children.keySet()) {
			byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
			// version 1 with flags: a one-byte name length, a hard link and the UTF-8 character set (bit 4)
			messages.add(ObjectHeaderV2.message(ObjectHeaderV2.LINK, 12 + bytes.length, output -> {
				output.writeByte(1);
				output.writeByte(0x10);
				output.writeByte(1);
				output.writeByte(bytes.length);
				output.write(bytes);
				output.writeLong(children.get(name));
			}));
		}
		messages.addAll(attributes);
		return new ObjectHeaderV2(messages, storeTimes, trackCreationOrder);
	}

	public void writeHeader(ObjectHeaderV2 header, BufferedOutChannel outChannel) throws IOException {
		header.write(outChannel);
	}
}
