/*
 * Drives the data preparation views end to end on a file-based repository in a temporary user
 * directory. start registers the repository, confirms the licence gate and collects the
 * transformations of the transform and cleanse views. Each test stores data sets and loads them
 * into the shared main view. It then changes them either through a named transformation whose
 * parameter panel is set up as a user would, or by driving a view's controls and committing
 * through its action bar. Loads and commits finish later, so helpers run Swing calls on the event
 * thread and poll with await. The main view, its data sets panel and the repository are shared by
 * all tests, so counts are compared with what earlier tests left.
 */
package com.solrevex.extension.modelsimulator.preparation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.TestData;
import com.solrevex.extension.modelsimulator.ui.ActionBar;
import com.solrevex.extension.modelsimulator.dataviewer.SelectionDataTable;
import com.solrevex.extension.modelsimulator.export.ExportFileTools;
import com.solrevex.extension.modelsimulator.export.ExportTypePanel;
import com.solrevex.extension.modelsimulator.preparation.actions.CopyDataPathAction;
import com.solrevex.extension.modelsimulator.preparation.actions.SaveAction;
import com.solrevex.extension.modelsimulator.preparation.cleansing.CleansingDataPanel;
import com.solrevex.extension.modelsimulator.preparation.cleansing.wizard.AutoCleansingWizard;
import com.solrevex.extension.modelsimulator.preparation.columndrag.ExpressionColumnNameDropTarget;
import com.solrevex.extension.modelsimulator.preparation.columndrag.StandardColumnNameDropTarget;
import com.solrevex.extension.modelsimulator.preparation.dataimport.AddDataPanel;
import com.solrevex.extension.modelsimulator.preparation.generate.GenerateFunctionDescriptionPanel;
import com.solrevex.extension.modelsimulator.preparation.generate.GeneratePanel;
import com.solrevex.extension.modelsimulator.preparation.merge.JoinDataMatchElement;
import com.solrevex.extension.modelsimulator.preparation.merge.JoinKeyIDElement;
import com.solrevex.extension.modelsimulator.preparation.merge.JoinKeyMatchElement;
import com.solrevex.extension.modelsimulator.preparation.merge.MergePanel;
import com.solrevex.extension.modelsimulator.preparation.pivot.PivotPanel;
import com.solrevex.extension.modelsimulator.preparation.transformation.Transformation;
import com.solrevex.extension.modelsimulator.preparation.transformation.TransformationDataPanel;
import com.solrevex.extension.modelsimulator.preparation.transformation.TransformationListEntry;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.repository.versioned.FilesystemRepositoryAdapter;
import com.solrevex.tools.FileSystemService;
import com.solrevex.tools.Ontology;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Turbo Prep's jobs on data sets stored in a local repository. Its perspective shows the licence
 * restriction under the free licence, so the tests start behind that gate: they build the views
 * and steps the perspective would show and use them as a user does. They need a display (CI runs
 * them under Xvfb) and are skipped without one.
 */
class TurboPrepTest {

	/**
	 * Shared by all tests, this directory holds the user directory, the repository folder and the
	 * export files.
	 */
	@TempDir
	static Path userDir;

	/**
	 * Set once in start and shared, so data sets loaded by one test stay listed for later ones.
	 */
	private static MainView mainView;
	/**
	 * Holds the transformations of both the transform and the cleanse view, which step looks up by
	 * name.
	 */
	private static List<TransformationListEntry> transformations = new ArrayList<>();

	@BeforeAll
	static void start() throws Exception {
		// When this assumption fails in the class setup, every test is skipped.
		assumeFalse(GraphicsEnvironment.isHeadless(), "Turbo Prep's views need a display");
		// US number format and UTC fix the expected texts and values, such as "10,001", "1,200.5"
		// and 2024-01-15 as 1705276800000 ms.
		Locale.setDefault(Locale.US);
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		// Set before the repository and views are created, so they work in the temporary
		// directory.
		System.setProperty(FileSystemService.PROPERTY_USER_DIR, userDir.toString());
		// Registered as "Local" on the repository folder, which is the root of every
		// "//Local/data/..." location below.
		RepositoryManager.getInstance(null).addRepository(
				new FilesystemRepositoryAdapter("Local", Files.createDirectories(userDir.resolve("repository")).toString(), true, null));
		DataPreparationPanel perspective = onEdt(DataPreparationPanel::new);
		// The perspective fills itself later, so its first child is awaited; under the free
		// licence it must be the restriction view.
		assertTrue(await(() -> perspective.getComponentCount() > 0 ? perspective.getComponent(0) : null) instanceof LicenseRestrictionView,
				"the free licence gets the licence restriction view");
		// The main view is taken from its singleton because the perspective shows only the gate.
		mainView = MainView.getSingleton();
		onEdt(() -> {
			// These panels are built only to read their transformation lists; combining both lets
			// one lookup serve transform and cleanse steps.
			transformations.addAll(new TransformationDataPanel(mainView).getTransformationControlPanel().getTransformationList());
			transformations.addAll(new CleansingDataPanel(mainView).getTransformationControlPanel().getTransformationList());
			return null;
		});
	}

	/**
	 * Runs the callable through invokeAndWait; the arrays carry its result and any Exception out
	 * of the lambda, and the Exception is rethrown here. An AssertionError inside is not caught
	 * here and comes out of invokeAndWait wrapped in an InvocationTargetException.
	 */
	private static <T> T onEdt(Callable<T> callable) throws Exception {
		Object[] result = new Object[1];
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = callable.call();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
		@SuppressWarnings("unchecked")
		T typed = (T) result[0];
		return typed;
	}

	/** The supplier's first non-null answer, asked on the event thread. */
	private static <T> T await(Supplier<T> supplier) throws Exception {
		// Makes at most 400 tries 25 ms apart, about 10 seconds plus event-thread time; a supplier
		// that never answers ends in an AssertionError.
		for (int i = 0; i < 400; i++) {
			// Each try runs on the event thread, so Swing state is read there.
			T value = onEdt(supplier::get);
			if (value != null) {
				return value;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}

	private static RepositoryLocation store(String name, ExampleSet data) throws Exception {
		// Builds the absolute location of the name in the data folder of the "Local" repository.
		RepositoryLocation location = new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class)
				.buildFromAbsoluteLocation("//Local/data/" + name);
		RepositoryManager.getInstance(null).store(data, location, null);
		return location;
	}

	/** Stores the data and loads it into Turbo Prep, as Load Data does; the new data set is selected. */
	private static DataPath load(String name, ExampleSet data) throws Exception {
		RepositoryLocation location = store(name, data);
		onEdt(() -> {
			// Loading runs in the background, so the selection is awaited until it is the new data
			// set with its example set ready.
			mainView.addDataFromLocation(location);
			return null;
		});
		return await(() -> {
			DataPath selected = mainView.getDataSetsPanel().getSelectedDataPath();
			return selected != null && selected.getOriginalName().equals(name) && selected.getCurrentExampleSet() != null ? selected : null;
		});
	}

	/**
	 * The type is read from the current example set, so a name that is not a column fails with a
	 * NullPointerException.
	 */
	private static List<SelectedColumn> columns(DataPath dataPath, String... names) {
		List<SelectedColumn> columns = new ArrayList<>();
		for (String name : names) {
			columns.add(new SelectedColumn(name, dataPath.getCurrentExampleSet().getAttributes().get(name).getValueType()));
		}
		return columns;
	}

	/** The step of the transform or cleanse view, set up for the columns by the settings, as the user commits it. */
	private static SimpleDataPathOperator step(String name, DataPath dataPath, Consumer<JPanel> settings, String... names) throws Exception {
		// Takes the first transformation of that name across both views; no match fails in get.
		Transformation transformation = transformations.stream().map(TransformationListEntry::getTransformation)
				.filter(t -> t.getName().equals(name)).findFirst().get();
		List<SelectedColumn> selected = columns(dataPath, names);
		return onEdt(() -> {
			// The step must be offered for the selected columns before its controls are built.
			assertTrue(transformation.checkIfApplicable(selected, dataPath.getCurrentExampleSet(), dataPath.getStatistics()), name);
			JPanel panel = new JPanel();
			// Builds the step's controls on a throwaway panel. settings then change them and
			// getOperator reads them, so this order is what carries the settings into the
			// operator.
			transformation.addParameterComponents(selected, dataPath.getCurrentExampleSet(), dataPath.getStatistics(), panel,
					new GridBagConstraints());
			settings.accept(panel);
			return transformation.getOperator(selected, dataPath.getCurrentExampleSet(), dataPath.getStatistics());
		});
	}

	private static void apply(String name, DataPath dataPath, Consumer<JPanel> settings, String... names) throws Exception {
		// Tests read the data right after this returns, relying on the step being applied by then.
		dataPath.applyTransformations(List.of(step(name, dataPath, settings, names)), null, null, false);
	}

	/**
	 * Unlike a plain walk, this does not look inside spinners, so the text field in a spinner's
	 * editor is not counted by type's indexes; the spinners themselves still are.
	 */
	private static <T extends Component> List<T> all(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component child : container.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container && !(child instanceof JSpinner)) {
				found.addAll(all((Container) child, type));
			}
		}
		return found;
	}

	/** Types the text into the text field of that index (counting those outside spinners). */
	private static Consumer<JPanel> type(int index, String text) {
		// The index counts text fields in component order, so it depends on how the step lays out
		// its controls.
		return panel -> all(panel, JTextField.class).get(index).setText(text);
	}

	/** Chooses the item shown as the label in the selection box of that index. */
	private static Consumer<JPanel> choose(int index, String label) {
		return panel -> {
			// The index counts selection boxes in component order, as for type.
			JComboBox<?> box = all(panel, JComboBox.class).get(index);
			for (int i = 0; i < box.getItemCount(); i++) {
				Object item = box.getItemAt(i);
				// Merge choices are matched by their data name or key, and every other item by its
				// string form.
				String shown = item instanceof JoinDataMatchElement ? ((JoinDataMatchElement) item).getDataName()
						: item instanceof JoinKeyIDElement ? ((JoinKeyIDElement) item).getKey()
								: item instanceof JoinKeyMatchElement ? ((JoinKeyMatchElement) item).getKey() : String.valueOf(item);
				if (shown.equals(label)) {
					// Selects the first matching item, which fires the box's listeners as a user's
					// choice would.
					box.setSelectedIndex(i);
					return;
				}
			}
			// A label that no item shows fails the test instead of being ignored.
			throw new AssertionError("no choice " + label);
		};
	}

	/** The button showing the text, in the container. */
	private static AbstractButton button(Container container, String text) {
		// Case is ignored, and the first match in component order wins.
		return all(container, AbstractButton.class).stream().filter(button -> text.equalsIgnoreCase(button.getText())).findFirst().get();
	}

	/** Changes the main view to the view of the data path and returns its panel of that type. */
	private static <T extends Component> T view(MainView.Views view, DataPath dataPath, Class<T> type) throws Exception {
		// The panel is searched for anywhere under the main view after the change, so the view
		// must be built by the time changeView returns.
		return onEdt(() -> {
			mainView.changeView(view, dataPath);
			return all(mainView, type).get(0);
		});
	}

	/** Performs the action of the bar once it is enabled and waits until the data path has the column. */
	private static void commit(ActionBar actionBar, String action, DataPath dataPath, String column) throws Exception {
		// Each wait covers a step that finishes later: the action turns enabled, the committed
		// column appears, and the table shows the new data.
		await(() -> actionBar.isActionEnabled(action) ? true : null);
		onEdt(() -> {
			actionBar.performAction(action);
			return null;
		});
		// A column that existed before the commit ends this wait at once; for that reason the
		// merge test also waits for the data to change.
		await(() -> dataPath.getCurrentExampleSet().getAttributes().get(column));
		shown(dataPath);
	}

	/** Waits until the standard view shows the data path's current data, as it does once a load or commit has finished. */
	private static JTable shown(DataPath dataPath) throws Exception {
		return await(() -> {
			JTable table = all(mainView, StandardDataViewer.class).get(0).getDataViewerTable();
			// Compared by identity, because each change gives the data path a new example set.
			return ((SelectionDataTable) table).getExampleSet() == dataPath.getCurrentExampleSet() ? table : null;
		});
	}

	private static Consumer<JPanel> spin(int index, Object value) {
		return panel -> all(panel, JSpinner.class).get(index).setValue(value);
	}

	/**
	 * Leaves every control at its default.
	 */
	private static final Consumer<JPanel> DEFAULTS = panel -> {};

	private static List<String> names(ExampleSet data) {
		List<String> names = new ArrayList<>();
		// allAttributes includes special columns too, so a label would appear here.
		for (Iterator<Attribute> attributes = data.getAttributes().allAttributes(); attributes.hasNext();) {
			names.add(attributes.next().getName());
		}
		return names;
	}

	private static Object[] column(DataPath dataPath, String name) {
		return TestData.column(dataPath.getCurrentExampleSet(), name);
	}

	@Test
	void loadDataWithinTheRowLimitAndSeeItsColumns() throws Exception {
		// 10,001 rows, one more than the free licence allows.
		double[] many = new double[10_001];
		RepositoryLocation tooLarge = store("large", TestData.exampleSet("x", many));
		RepositoryLocation small = store("small", TestData.exampleSet("x", new double[] { 1, 2 }));
		AddDataPanel loadData = onEdt(() -> new AddDataPanel(mainView));
		JEditorPane information = all(loadData, JEditorPane.class).get(0);
		onEdt(() -> {
			loadData.setRepositoryLocation(tooLarge);
			return null;
		});
		// The information text is filled in later and uses the US grouping set in start.
		await(() -> information.getText().contains("10,001") ? true : null);
		assertTrue(information.getText().contains("The row limit of your license is 10,000!"));
		assertFalse(onEdt(() -> loadData.getActionBar().isActionEnabled("Load Data")), "the free licence's row limit disables Load Data");
		onEdt(() -> {
			loadData.setRepositoryLocation(small);
			return null;
		});
		// A two-row set lies under the limit, so Load Data turns enabled again.
		assertTrue(await(() -> loadData.getActionBar().isActionEnabled("Load Data") ? true : null));

		DataPath dataPath = load("visits", TestData.exampleSet("day", new double[] { 1, 2, 3, Double.NaN },
				"label:shop", new String[] { "north", "north", "south", "north" }));
		ExampleSet data = dataPath.getCurrentExampleSet();
		assertEquals(List.of("day", "shop"), names(data));
		assertEquals(2, data.getAttributes().size(), "the label is a regular column in Turbo Prep");
		assertEquals(Ontology.NOMINAL, data.getAttributes().get("shop").getValueType());
		JTable table = shown(dataPath);
		assertEquals(4, table.getRowCount());
		// Asks the header renderer for column 0 at row -1, the header row; its tooltip holds the
		// column statistics.
		String dayHeader = onEdt(() -> ((JComponent) table.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(table,
				"day", false, false, -1, 0)).getToolTipText());
		// The average of 1, 2 and 3 is 2, with the missing value left out; 1 of 4 missing gives
		// 25.0%.
		assertTrue(dayHeader.contains("Average: 2") && dayHeader.contains("Missing: 25.0%"), dayHeader);
		JLabel dayName = onEdt(() -> all((Container) table.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(table, "day",
				false, false, -1, 0), JLabel.class).stream().filter(label -> "day".equals(label.getText())).findFirst().get());
		Color text = dayName.getForeground();
		Color background = dayName.getParent().getBackground();
		// The colour sums of text and background must differ by more than 255, out of a possible
		// 765.
		assertTrue(Math.abs(text.getRed() + text.getGreen() + text.getBlue() - background.getRed() - background.getGreen()
				- background.getBlue()) > 255, "the column name stands out from the header: " + text + " on " + background);
		String shopHeader = onEdt(() -> ((JComponent) table.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(table,
				"shop", false, false, -1, 1)).getToolTipText());
		// north is 3 of 4 values, so the stability is 75.0%.
		assertTrue(shopHeader.contains("Most frequent: north (3)") && shopHeader.contains("Stability: 75.0%"), shopHeader);
	}

	@Test
	void renameChangeTypesCopyAndSplitColumns() throws Exception {
		DataPath dataPath = load("customers", TestData.exampleSet("customer", new String[] { "Ann", "Bob", "Cy" },
				"amount", new String[] { "1,200.5", "30", "7" }, "day", new String[] { "2024-01-15", "2024-03-02", "2024-12-31" },
				"score", new double[] { 3, 1, 2 }, "city", new String[] { "Berlin-Mitte", "Paris-Nord", "Rome" }));

		// Each apply is one committed step, and later steps see the columns that earlier ones
		// made.
		apply("Rename", dataPath, type(0, "name"), "customer");
		// With the defaults the text column turns numeric, and "1,200.5" reads as 1200.5 under the
		// US locale.
		apply("Change Type", dataPath, DEFAULTS, "amount");
		// The format goes into the third text field after the date option is chosen; the dates
		// parse at UTC midnight.
		apply("Change Type", dataPath, choose(0, "Change to date").andThen(type(2, "yyyy-MM-dd")), "day");
		// The copy is made after the date change, so it is a date column too.
		apply("Copy", dataPath, type(0, "day copy"), "day");
		// Month of year turns 2024-01-15, 2024-03-02 and 2024-12-31 into 1, 3 and 12.
		apply("Change Type", dataPath, choose(1, "month").andThen(choose(2, "year")), "day copy");
		// The default change for the numeric score gives text: "3", "1", "2".
		apply("Change Type", dataPath, DEFAULTS, "score");
		// "Rome" has no "-", so its second part is missing.
		apply("Split", dataPath, type(0, "-"), "city");

		// The copy follows its source, and the split parts take the place of city.
		assertEquals(List.of("name", "amount", "day", "day copy", "score", "city_1", "city_2"), names(dataPath.getCurrentExampleSet()));
		assertArrayEquals(new Object[] { "Ann", "Bob", "Cy" }, column(dataPath, "name"));
		assertArrayEquals(new Object[] { 1200.5, 30.0, 7.0 }, column(dataPath, "amount"));
		assertArrayEquals(new Object[] { 1705276800000.0, 1709337600000.0, 1735603200000.0 }, column(dataPath, "day"));
		assertArrayEquals(new Object[] { 1.0, 3.0, 12.0 }, column(dataPath, "day copy"), "the month of the year");
		assertArrayEquals(new Object[] { "3", "1", "2" }, column(dataPath, "score"));
		assertArrayEquals(new Object[] { "Berlin", "Paris", "Rome" }, column(dataPath, "city_1"));
		assertArrayEquals(new Object[] { "Mitte", "Nord", Double.NaN }, column(dataPath, "city_2"));
		assertEquals(Ontology.DATE, dataPath.getCurrentExampleSet().getAttributes().get("day").getValueType());
	}

	@Test
	void filterSortSampleReplaceAndRemove() throws Exception {
		DataPath dataPath = load("orders", TestData.exampleSet("item", new String[] { "pen", "ink", "pad", "pen", "cup", "pen" },
				"price", new double[] { 2, 9, 4, 3, 7, 5 }, "note", new String[] { "a.b", "axb", "a.b", "c", "a.b", "c" }));

		// price > 2.5 drops only the 2.
		apply("Filter", dataPath, choose(0, ">").andThen(type(0, "2.5")), "price");
		assertArrayEquals(new Object[] { 9.0, 4.0, 3.0, 7.0, 5.0 }, column(dataPath, "price"));
		// Spinners 2 and 4 keep rows 2 to 4 of 9, 4, 3, 7, 5, counted from 1 and inclusive.
		apply("Range", dataPath, spin(0, 2).andThen(spin(1, 4)), "price");
		assertArrayEquals(new Object[] { 4.0, 3.0, 7.0 }, column(dataPath, "price"));
		apply("Sort", dataPath, choose(0, "Descending"), "price");
		assertArrayEquals(new Object[] { 7.0, 4.0, 3.0 }, column(dataPath, "price"));
		// The rows left are cup "a.b", pad "a.b" and pen "c"; each "." becomes "-".
		apply("Replace", dataPath, type(0, ".").andThen(type(1, "-")), "note");
		assertArrayEquals(new Object[] { "a-b", "a-b", "c" }, column(dataPath, "note"), "the text is replaced as it is, not as a pattern");
		apply("Remove", dataPath, DEFAULTS, "note");
		assertEquals(List.of("item", "price"), names(dataPath.getCurrentExampleSet()));
		// Keeps two of the three rows, and the assertion checks that they stay in descending
		// order.
		apply("Sample", dataPath, spin(0, 2), "price");
		Object[] sample = column(dataPath, "price");
		assertEquals(2, sample.length);
		assertTrue(List.of(7.0, 4.0, 3.0).containsAll(List.of(sample)) && (double) sample[0] > (double) sample[1],
				"a sample of the rows in their order");
	}

	@Test
	void replaceInsertsTheReplacementAsItIs() throws Exception {
		DataPath dataPath = load("prices", TestData.exampleSet("price", new String[] { "5 USD", "7 USD" }));
		// "$" has a meaning in a regex replacement string; here it must come out as a plain
		// character.
		apply("Replace", dataPath, type(0, "USD").andThen(type(1, "$")), "price");
		assertArrayEquals(new Object[] { "5 $", "7 $" }, column(dataPath, "price"));
	}

	@Test
	void cleanseColumns() throws Exception {
		// p1 and p4 agree in height, age, weight and sex, and height_cm is height times 100. age
		// holds one missing and one infinite value.
		DataPath dataPath = load("patients", TestData.exampleSet("id", new String[] { "p1", "p2", "p3", "p4", "p5", "p6" },
				"constant", new String[] { "x", "x", "x", "x", "x", "x" }, "height", new double[] { 1.6, 1.7, 1.8, 1.6, 1.9, 1.75 },
				"height_cm", new double[] { 160, 170, 180, 160, 190, 175 }, "age", new double[] { 30, Double.NaN, 50, 30, 40, Double.POSITIVE_INFINITY },
				"weight", new double[] { 60, 85, 70, 60, 65, 90 }, "sex", new String[] { "f", "m", "m", "f", "m", "f" }));

		// Selecting id alone is enough for the default settings to remove the constant column too.
		apply("Remove Low Quality", dataPath, DEFAULTS, "id");
		assertEquals(List.of("height", "height_cm", "age", "weight", "sex"), names(dataPath.getCurrentExampleSet()),
				"the id-like and the constant column are removed");
		// height_cm follows height exactly, so one of them goes and height stays.
		apply("Remove Correlated", dataPath, DEFAULTS, "height");
		assertEquals(List.of("height", "age", "weight", "sex"), names(dataPath.getCurrentExampleSet()));
		// p4 repeats p1 in the selected columns and is removed, leaving five rows.
		apply("Remove Duplicates", dataPath, DEFAULTS, "height", "age", "weight", "sex");
		assertArrayEquals(new Object[] { 30.0, Double.NaN, 50.0, 40.0, Double.POSITIVE_INFINITY }, column(dataPath, "age"));
		// The step is built and then discarded; this only checks that the panel takes a switch to
		// a specific value and back to average.
		step("Replace Missing", dataPath, choose(0, "specific value").andThen(type(0, "abc")).andThen(choose(0, "average")), "age");
		apply("Replace Missing", dataPath, DEFAULTS, "age");
		// The finite ages 30, 50 and 40 average 40, which replaces both the missing and the
		// infinite value.
		assertArrayEquals(new Object[] { 30.0, 40.0, 50.0, 40.0, 40.0 }, column(dataPath, "age"),
				"the infinite value counts as missing, and the average replaces both");
		// With the duplicate gone, the weights are 60, 85, 70, 65 and 90. A sum of 0 and squares
		// summing to n - 1 mean a mean of 0 and a sample standard deviation of 1.
		apply("Normalization", dataPath, DEFAULTS, "weight");
		double[] weights = Arrays.stream(column(dataPath, "weight")).mapToDouble(value -> (double) value).toArray();
		assertEquals(0, Arrays.stream(weights).sum(), 1e-9);
		assertEquals(weights.length - 1, Arrays.stream(weights).map(weight -> weight * weight).sum(), 1e-9);
		// The ages are now 30, 40, 50, 40, 40, and only the 50 lands in range2.
		apply("Discretization", dataPath, choose(0, "Equal sizes"), "age");
		assertArrayEquals(new Object[] { "range1", "range1", "range2", "range1", "range1" }, column(dataPath, "age"));
		// With the duplicate gone, sex is f, m, m, m, f, and dummy encoding adds one column per
		// value.
		apply("Dummy Encoding", dataPath, DEFAULTS, "sex");
		assertArrayEquals(new Object[] { 1.0, 0.0, 0.0, 0.0, 1.0 }, column(dataPath, "sex = f"));
		// The component is built from centred columns, so it sums to 0.
		apply("PCA", dataPath, DEFAULTS, "height", "weight");
		assertEquals(List.of("age", "sex = f", "sex = m", "pc_1"), names(dataPath.getCurrentExampleSet()),
				"height and weight go into one component, which keeps 95 % of their variance");
		assertEquals(0, Arrays.stream(column(dataPath, "pc_1")).mapToDouble(value -> (double) value).sum(), 1e-9);
	}

	@Test
	void generateColumnsFromExpressions() throws Exception {
		DataPath dataPath = load("basket", TestData.exampleSet("item", new String[] { "pen", "ink" }, "price", new double[] { 2, 3 },
				"qty", new double[] { 4, 5 }));
		// For total, 2 * 4 + 1 = 9 and 3 * 5 + 1 = 16. For label, pen's qty 4 fails qty > 4 and
		// gives "pen-4", while ink's 5 gives "INK".
		for (String[] generated : new String[][] { { "total", "[price] * qty + 1" },
				{ "label", "if(qty > 4, upper(item), concat(item, \"-\", str(qty)))" } }) {
			// The view is fetched again each round, after the previous commit.
			GeneratePanel generate = view(MainView.Views.GENERATE, dataPath, GeneratePanel.class);
			onEdt(() -> {
				Container functions = all(generate, GenerateFunctionDescriptionPanel.class).get(0).getParent();
				// A width of 300 and a layout pass place the components, so their x positions can
				// be compared.
				functions.setSize(300, functions.getPreferredSize().height);
				functions.doLayout();
				assertEquals(functions.getComponent(1).getX(), functions.getComponent(0).getX(), "a group's name lines up with its functions");
				return null;
			});
			onEdt(() -> {
				all(generate, JTextField.class).get(0).setText(generated[0]);
				// Sets the column name first, then the expression, and updates the preview before
				// the commit.
				all(generate, ExpressionColumnNameDropTarget.class).get(0).setText(generated[1]);
				button(generate, "Update Preview").doClick();
				return null;
			});
			commit(generate.getActionBar(), "Commit Generate", dataPath, generated[0]);
		}
		assertArrayEquals(new Object[] { 9.0, 16.0 }, column(dataPath, "total"));
		assertArrayEquals(new Object[] { "pen-4", "INK" }, column(dataPath, "label"));
	}

	@Test
	void pivotByGroupsAndColumnValues() throws Exception {
		DataPath dataPath = load("sales", TestData.exampleSet("store", new String[] { "a", "a", "b", "b", "b" },
				"month", new String[] { "jan", "feb", "jan", "jan", "feb" }, "amount", new double[] { 1, 2, 3, 4, 5 }));
		PivotPanel pivot = view(MainView.Views.PIVOT, dataPath, PivotPanel.class);
		// From the result, store forms the rows, month the column suffixes and amount the averaged
		// values.
		String[] dropped = { "store", "month", "amount" };
		for (int target = 0; target < dropped.length; target++) {
			// The index is copied into an effectively final local for the lambda.
			int index = target;
			onEdt(() -> {
				all(pivot, StandardColumnNameDropTarget.class).get(index).acceptColumn(columns(dataPath, dropped[index]).get(0), null);
				return null;
			});
			// Cancel turns enabled after each drop; waiting for it keeps the drops from
			// overlapping the view's updates.
			await(() -> pivot.getActionBar().isActionEnabled("Cancel") ? true : null);
		}
		commit(pivot.getActionBar(), "Commit Pivot", dataPath, "average(amount)_jan");
		assertEquals(List.of("store", "average(amount)_jan", "average(amount)_feb"), names(dataPath.getCurrentExampleSet()));
		assertArrayEquals(new Object[] { "a", "b" }, column(dataPath, "store"));
		// Store a gives jan 1 and feb 2; store b gives jan (3 + 4) / 2 = 3.5 and feb 5.
		assertArrayEquals(new Object[] { 1.0, 3.5 }, column(dataPath, "average(amount)_jan"));
		assertArrayEquals(new Object[] { 2.0, 5.0 }, column(dataPath, "average(amount)_feb"));
	}

	@Test
	void appendAndMergeDataSetsOnAKey() throws Exception {
		// people is loaded last, so it is the selected data set and the one merged into.
		load("cities", TestData.exampleSet("person", new String[] { "2", "3", "4" }, "city", new String[] { "Rome", "Oslo", "Kiev" }));
		load("newcomers", TestData.exampleSet("id", new String[] { "4" }, "name", new String[] { "Dee" }));
		DataPath people = load("people", TestData.exampleSet("id", new String[] { "1", "2", "3" }, "name", new String[] { "Ann", "Bob", "Cy" }));
		MergePanel other = view(MainView.Views.MERGE, people, MergePanel.class);
		// "cities" has columns other than id and name, so the Append choice does not stay
		// selected.
		assertFalse(onEdt(() -> {
			JPanel controls = (JPanel) other.getLeftBarComponent();
			choose(0, "cities").andThen(choose(1, "Append")).accept(controls);
			return "Append".equals(String.valueOf(all(controls, JComboBox.class).get(1).getSelectedItem()));
		}), "append is not kept for data sets of other columns");
		// Round one appends "newcomers", which has the same columns; round two left joins "cities"
		// on id matching person.
		for (List<Consumer<JPanel>> choices : List.of(List.of(choose(0, "newcomers"), choose(1, "Append")),
				List.of(choose(0, "cities"), choose(1, "Left Join"), choose(2, "id"), choose(3, "person")))) {
			MergePanel merge = view(MainView.Views.MERGE, people, MergePanel.class);
			// Kept so the next wait can tell the merged data from the old; commit's own wait ends
			// at once because "name" already exists.
			ExampleSet before = people.getCurrentExampleSet();
			onEdt(() -> {
				choices.forEach(choice -> choice.accept((JPanel) merge.getLeftBarComponent()));
				button(merge, "Update Preview").doClick();
				return null;
			});
			commit(merge.getActionBar(), "Commit Merge", people, "name");
			await(() -> people.getCurrentExampleSet() != before ? true : null);
			shown(people);
		}
		assertEquals(List.of("id", "name", "city"), names(people.getCurrentExampleSet()));
		assertArrayEquals(new Object[] { "Ann", "Bob", "Cy", "Dee" }, column(people, "name"));
		// id 1 has no person in cities, so its city is missing; the appended 4 finds Kiev.
		assertArrayEquals(new Object[] { Double.NaN, "Rome", "Oslo", "Kiev" }, column(people, "city"));
	}

	@Test
	void autoCleansingWizardAppliesItsPlan() throws Exception {
		DataPath dataPath = load("survey", TestData.exampleSet("id", new String[] { "s1", "s2", "s3", "s4" },
				"kind", new String[] { "cat", null, "dog", "cat" }, "size", new double[] { 2, Double.NaN, 4, 6 }));
		CleansingDataPanel cleanse = view(MainView.Views.CLEANSE, dataPath, CleansingDataPanel.class);
		// The wizard is opened only once the cleanse view holds the data.
		await(cleanse::getCurrentExampleSet);
		AutoCleansingWizard wizard = onEdt(() -> new AutoCleansingWizard(null, cleanse.getTransformationControlPanel()));
		onEdt(() -> {
			// Declines a target column and pages through the wizard; choosing "Change all to
			// numbers" leads to dummy encoding.
			button(wizard, "No target column, thanks!").doClick();
			button(wizard, "Next").doClick();
			button(wizard, "Next").doClick();
			choose(0, "Change all to numbers").accept((JPanel) wizard.getContentPane());
			button(wizard, "Next").doClick();
			button(wizard, "Apply Auto Cleansing").doClick();
			return null;
		});
		// The wizard's plan appears first in the cleanse view; the commit then moves it to the
		// data path.
		await(() -> cleanse.getCurrentExampleSet().getAttributes().get("kind = cat"));
		commit(cleanse.getActionBar(), "Commit Cleanse", dataPath, "kind = cat");
		// id was removed and the missing kind got its own MISSING column. The missing size got the
		// average, (2 + 4 + 6) / 3 = 4.
		assertEquals(List.of("size", "kind = cat", "kind = MISSING", "kind = dog"), names(dataPath.getCurrentExampleSet()));
		assertArrayEquals(new Object[] { 2.0, 4.0, 4.0, 6.0 }, column(dataPath, "size"));
		assertArrayEquals(new Object[] { 0.0, 1.0, 0.0, 0.0 }, column(dataPath, "kind = MISSING"));
		assertEquals(List.of("Remove Low Quality", "Replace Missing", "Dummy Encoding"),
				dataPath.getAllTransformations().stream().map(DataPathOperator::getName).collect(Collectors.toList()));
	}

	@Test
	void historyUndoAndCopyRenameAndDeleteDataSets() throws Exception {
		DataPath dataPath = load("steps", TestData.exampleSet("a", new double[] { 3, 1, 2 }, "b", new String[] { "x", "y", "z" }));
		apply("Rename", dataPath, type(0, "c"), "a");
		apply("Sort", dataPath, DEFAULTS, "c");
		apply("Remove", dataPath, DEFAULTS, "b");
		assertEquals(List.of("Rename", "Sort", "Remove"),
				dataPath.getAllTransformations().stream().map(DataPathOperator::getName).collect(Collectors.toList()));

		// Index 1 is the state after the first step, Rename: a copy in which c is still 3, 1, 2
		// and b is present.
		DataPath beforeSort = dataPath.copyFromHistory(1);
		assertEquals(List.of("c", "b"), names(beforeSort.getCurrentExampleSet()));
		assertArrayEquals(new Object[] { 3.0, 1.0, 2.0 }, column(beforeSort, "c"));
		// Keeps the first two steps, Rename and Sort, and drops Remove.
		dataPath.rollBack(2);
		assertEquals(List.of("c", "b"), names(dataPath.getCurrentExampleSet()), "undone to before the removal");
		assertArrayEquals(new Object[] { 1.0, 2.0, 3.0 }, column(dataPath, "c"));
		assertEquals(2, dataPath.getAllTransformations().size());

		DataSetsPanel dataSets = mainView.getDataSetsPanel();
		int count = dataSets.getNumberOfDataPaths();
		DataPath copy = onEdt(() -> {
			// Copies the selected data set, which is steps, and the copy becomes selected.
			new CopyDataPathAction().actionPerformed(null);
			return dataSets.getSelectedDataPath();
		});
		assertEquals(count + 1, dataSets.getNumberOfDataPaths());
		// The copy's name takes a counter suffix.
		assertEquals("steps (2)", copy.getDataName());
		apply("Remove", copy, DEFAULTS, "b");
		assertEquals(List.of("c", "b"), names(dataPath.getCurrentExampleSet()), "the copy changes apart from the original");
		onEdt(() -> {
			copy.rename("steps without b", dataSets);
			return null;
		});
		// The renamed copy is listed at index 0.
		assertEquals("steps without b", dataSets.getDataPath(0).getDataName());
		onEdt(() -> {
			dataSets.deleteDataPath(copy);
			return null;
		});
		// Deleting the copy restores the earlier count.
		assertEquals(count, dataSets.getNumberOfDataPaths());
	}

	@Test
	void dataThatCannotBeLoadedIsNotListed() throws Exception {
		DataSetsPanel dataSets = mainView.getDataSetsPanel();
		// Counted first, since earlier tests leave data sets in the shared panel.
		int count = onEdt(dataSets::getNumberOfDataPaths);
		// No data was stored under this name.
		RepositoryLocation missing = new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class)
				.buildFromAbsoluteLocation("//Local/data/missing");
		onEdt(() -> {
			mainView.addDataFromLocation(missing);
			return null;
		});
		// the loading view is left (its error dialog needs the plug-in's init, which cannot load here)
		await(() -> all(mainView, JLabel.class).stream().anyMatch(label -> "Loading missing...".equals(label.getText())) ? null : true);
		assertEquals(count, onEdt(dataSets::getNumberOfDataPaths));
	}

	@Test
	void everyLongNameInTheDataSetsListGetsRoomToWrap() throws Exception {
		RepositoryLocation location = new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class)
				.buildFromAbsoluteLocation("//Local/data/names");
		int[] heights = onEdt(() -> {
			DataSetsPanel dataSets = mainView.getDataSetsPanel();
			// Two data paths on one location, with names of equal length.
			JList<DataPath> list = new JList<>(new DataPath[] { new DataPath(location, "the first data set with a long name", dataSets),
					new DataPath(location, "the other data set with a long name", dataSets) });
			list.setCellRenderer(new DataSetsListRenderer(dataSets));
			// getCellBounds sizes each row from the renderer's preferred size.
			return new int[] { list.getCellBounds(0, 0).height, list.getCellBounds(1, 1).height };
		});
		assertEquals(heights[0], heights[1], "names of the same length get the same height");
	}

	@Test
	void exportAsCsvExcelQlikAndToTheRepository() throws Exception {
		DataPath dataPath = load("export", TestData.exampleSet("name", new String[] { "Ann", "Bob" }, "age", new double[] { 30.5, Double.NaN }));
		ExampleSet data = dataPath.getCurrentExampleSet();
		File csv = userDir.resolve("out.csv").toFile();
		ExportFileTools.export(data, "export", csv, ExportTypePanel.ExportTypes.CSV);
		// Text is quoted, numbers are not, and the missing age leaves its field empty.
		assertEquals(List.of("\"name\",\"age\"", "\"Ann\",30.5", "\"Bob\","), Files.readAllLines(csv.toPath()));

		File excel = userDir.resolve("out").toFile();
		// Given "out", the export writes "out.xlsx", which is read below.
		ExportFileTools.export(data, "export", excel, ExportTypePanel.ExportTypes.EXCEL);
		// The sheet takes the export name, and row 0 holds the header, so Ann is in row 1 and Bob
		// in row 2.
		try (XSSFWorkbook workbook = new XSSFWorkbook(userDir.resolve("out.xlsx").toFile())) {
			Sheet sheet = workbook.getSheet("export");
			assertEquals("name", sheet.getRow(0).getCell(0).getStringCellValue());
			assertEquals("Bob", sheet.getRow(2).getCell(0).getStringCellValue());
			assertEquals(30.5, sheet.getRow(1).getCell(1).getNumericCellValue());
		}

		File qlik = userDir.resolve("out.qvx").toFile();
		ExportFileTools.export(data, "export", qlik, ExportTypePanel.ExportTypes.QLIK);
		byte[] bytes = Files.readAllBytes(qlik.toPath());
		String text = new String(bytes, StandardCharsets.UTF_8);
		assertTrue(text.contains("<TableName>export</TableName>") && text.contains("<FieldName>age</FieldName>"), text);
		// The row data is read from just past the first NUL byte, after the XML header text; the
		// reads follow the field order, name then age.
		DataInputStream rows = new DataInputStream(new ByteArrayInputStream(bytes, text.indexOf('\0') + 1, bytes.length));
		assertEquals(0, rows.read());
		assertEquals("Ann", new String(rows.readNBytes(3), StandardCharsets.UTF_8));
		assertEquals(0, rows.read());
		assertEquals(0, rows.read());
		assertEquals(30.5, rows.readDouble());

		// The data path is saved to the repository and read back from the returned location.
		RepositoryLocation stored = SaveAction.saveData("//Local/data/exported", dataPath);
		ExampleSet retrieved = (ExampleSet) ((IOObjectEntry) stored.locateData()).retrieveData(null);
		assertArrayEquals(new Object[] { "Ann", "Bob" }, TestData.column(retrieved, "name"));
	}

	@Test
	void toProcessGivesTheSameData() throws Exception {
		DataPath dataPath = load("source", TestData.exampleSet("x", new double[] { 1, 3, 2 }, "label:y", new String[] { "a", "b", "a" }));
		apply("Rename", dataPath, type(0, "z"), "x");
		apply("Sort", dataPath, choose(0, "Descending"), "z");
		// After the descending sort, y runs b, a, a, and replacing "a" with "c" makes it b, c, c.
		apply("Replace", dataPath, type(0, "a").andThen(type(1, "c")), "y");

		// The process built from the data path's steps must produce the same data when run.
		ProcessResult result = dataPath.createProcess();
		ExampleSet produced = result.getProcess().run().get(ExampleSet.class);
		assertEquals(List.of("z", "y"), names(produced));
		assertNull(produced.getAttributes().getLabel(), "as in Turbo Prep, the label is a regular column");
		assertArrayEquals(new Object[] { 3.0, 2.0, 1.0 }, TestData.column(produced, "z"));
		assertArrayEquals(column(dataPath, "y"), TestData.column(produced, "y"));
		assertArrayEquals(new Object[] { "b", "c", "c" }, TestData.column(produced, "y"));
	}
}
