package com.solrevex.extension.modelsimulator.preparation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.TestData;
import com.solrevex.extension.modelsimulator.preparation.transformation.TransformationDataPanel;
import com.solrevex.extension.modelsimulator.preparation.transformation.Transformation;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.repository.local.LocalRepository;
import com.solrevex.tools.FileSystemService;
import com.solrevex.tools.Ontology;

import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TurboPrepTest {

	@TempDir
	static Path userDir;

	private static MainView mainView;

	@BeforeAll
	static void start() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "Turbo Prep's views need a display");
		Locale.setDefault(Locale.US);
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		System.setProperty(FileSystemService.PROPERTY_USER_DIR, userDir.toString());
		RepositoryManager.getInstance(null).addRepository(new LocalRepository("Local", userDir.resolve("repository").toFile()));
		new DataPreparationPanel();
		mainView = MainView.getSingleton();
	}

	private static RepositoryLocation store(String name, ExampleSet data) throws Exception {
		RepositoryLocation location = new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class)
				.buildFromAbsoluteLocation("//Local/data/" + name);
		RepositoryManager.getInstance(null).store(data, location, null);
		return location;
	}

	private static DataPath load(String name, ExampleSet data) throws Exception {
		DataPath dataPath = new DataPath(store(name, data), null, mainView.getDataSetsPanel());
		dataPath.loadExampleSet();
		return dataPath;
	}

	private static Transformation transformation(String name) {
		return new TransformationDataPanel(mainView).getTransformationControlPanel().getTransformationList().stream()
				.map(entry -> entry.getTransformation()).filter(t -> t.getName().equals(name)).findFirst().get();
	}

	@Test
	void rename() throws Exception {
		DataPath dataPath = load("people", TestData.exampleSet("age", new double[] { 30, 40 }, "name", new String[] { "Ann", "Bob" }));
		ExampleSet data = dataPath.getCurrentExampleSet();
		Transformation rename = transformation("Rename");
		List<SelectedColumn> selected = List.of(new SelectedColumn("age", Ontology.REAL));
		JPanel panel = new JPanel();
		rename.addParameterComponents(selected, data, dataPath.getStatistics(), panel, new GridBagConstraints());
		((JTextField) ((java.awt.Container) panel.getComponent(0)).getComponent(0)).setText("years");
		dataPath.applyTransformations(List.of(rename.getOperator(selected, data, dataPath.getStatistics())), null, null, false);
		assertArrayEquals(new Object[] { 30.0, 40.0 }, TestData.column(dataPath.getCurrentExampleSet(), "years"));
	}
}
