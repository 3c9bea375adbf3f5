package com.solrevex.extension.productivity.gui.templates;

import com.solrevex.io.process.OperatorXML;
import com.solrevex.operator.Operator;
import com.solrevex.tools.FileSystemService;
import com.solrevex.tools.XMLException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The stored building blocks: each an operator, with its parameters and subprocesses, kept as XML
 * in a file NAME.xml in the folder buildingblocks of the user folder.
 */
public final class BuildingBlockStore {

	private static final String SUFFIX = ".xml";

	private BuildingBlockStore() {
		// static store
	}

	private static File getFolder() {
		return new File(FileSystemService.getUserSolreVexDir(), "buildingblocks");
	}

	private static File getFile(String name) {
		return new File(getFolder(), name + SUFFIX);
	}

	/**
	 * @return the names of the stored building blocks, sorted
	 */
	public static List<String> getNames() {
		List<String> names = new ArrayList<>();
		File[] files = getFolder().listFiles((dir, file) -> file.endsWith(SUFFIX));
		if (files != null) {
			for (File file : files) {
				names.add(file.getName().substring(0, file.getName().length() - SUFFIX.length()));
			}
		}
		names.sort(String.CASE_INSENSITIVE_ORDER);
		return names;
	}

	/**
	 * Stores the operator under the name; a block of that name is replaced.
	 */
	public static void save(String name, Operator operator) throws IOException, XMLException {
		Files.createDirectories(getFolder().toPath());
		Files.write(getFile(name).toPath(), OperatorXML.toXML(operator).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * @return a new operator as the block of the name describes it
	 */
	public static Operator load(String name) throws IOException, XMLException {
		return OperatorXML.parseOperator(new String(Files.readAllBytes(getFile(name).toPath()), StandardCharsets.UTF_8));
	}

	/**
	 * Gives the block a new name; a block of the new name is not replaced.
	 */
	public static void rename(String name, String newName) throws IOException {
		Files.move(getFile(name).toPath(), getFile(newName).toPath());
	}

	public static void delete(String name) throws IOException {
		Files.delete(getFile(name).toPath());
	}
}
