/*
 * Drives the data editor end to end, as a user would, inside a visible main window. A once-only
 * setup builds the main frame, docks the editor's view and registers a filesystem repository named
 * Local under a temporary directory. Each test stores a small people example set there, loads it
 * into the editor, then acts through toolbar buttons, popup menus, dialogs and option panes. The
 * helpers at the end post clicks later on the event thread so modal dialogs cannot block the test.
 * They then poll with await until the expected window or model state appears. All tests share the
 * static frame, viewer and table, and every load swaps the table's model.
 */
package com.solrevex.extension.dataeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.example.utils.ExampleSets;
import com.solrevex.extension.dataeditor.gui.DataEditorViewer;
import com.solrevex.extension.dataeditor.gui.DataEditorViewerDockable;
import com.solrevex.extension.dataeditor.gui.actions.AppendColumnAction;
import com.solrevex.extension.dataeditor.gui.actions.AppendRowsAction;
import com.solrevex.extension.dataeditor.gui.actions.DeleteColumnAction;
import com.solrevex.extension.dataeditor.gui.actions.DeleteRowsAction;
import com.solrevex.extension.dataeditor.gui.actions.FillColumnAction;
import com.solrevex.extension.dataeditor.gui.actions.FilterAction;
import com.solrevex.extension.dataeditor.gui.actions.FilterCaseSensitiveAction;
import com.solrevex.extension.dataeditor.gui.actions.LoadAction;
import com.solrevex.extension.dataeditor.gui.actions.ModifyColumnAction;
import com.solrevex.extension.dataeditor.gui.actions.NewAction;
import com.solrevex.extension.dataeditor.gui.actions.RedoAction;
import com.solrevex.extension.dataeditor.gui.actions.SaveAction;
import com.solrevex.extension.dataeditor.gui.actions.SaveAsAction;
import com.solrevex.extension.dataeditor.gui.actions.SearchReplaceAction;
import com.solrevex.extension.dataeditor.gui.actions.SettingsAction;
import com.solrevex.extension.dataeditor.gui.actions.UndoAction;
import com.solrevex.extension.dataeditor.gui.settings.DataEditorSettings;
import com.solrevex.extension.dataeditor.gui.table.generator.time.TimeLinearValueColumnDataGenerator;
import com.solrevex.extension.dataeditor.gui.table.model.DataEditorTableModel;
import com.solrevex.extension.dataeditor.repository.gui.actions.EditRepositoryEntryAction;
import com.solrevex.gui.MainFrame;
import com.solrevex.gui.SolreVexGUI;
import com.solrevex.gui.tools.DockingTools;
import com.solrevex.gui.tools.ExtendedJTable;
import com.solrevex.gui.tools.ProgressThread;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.repository.Entry;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.RepositoryActionConditionImplExampleSetsOnly;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.repository.gui.RepositoryTree;
import com.solrevex.repository.gui.actions.AbstractRepositoryAction;
import com.solrevex.repository.gui.actions.OpenEntryAction;
import com.solrevex.repository.versioned.FilesystemRepositoryAdapter;
import com.solrevex.tools.FileSystemService;
import com.solrevex.tools.I18N;
import com.solrevex.tools.LogService;
import com.solrevex.tools.Ontology;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.vlsolutions.swing.docking.DockingDesktop;

/**
 * The data editor's jobs in its view inside the main window, on example sets stored in a local
 * repository, as a user does them: through the tool bar, the menus and the dialogs. The plug-in's
 * integrity check refuses this unsigned build, so the tests do what its hooks do and start behind
 * it. They need a display (CI runs them under Xvfb) and are skipped without one.
 */
class DataEditorTest {

	/**
	 * These names follow the order of the value types in people(). Model column c shows attribute
	 * NAMES[c - 1], because model column 0 holds no attribute.
	 */
	private static final String[] NAMES = { "name", "age", "height", "born", "start", "stamp", "note", "member", "file" };
	private static final long BORN = 946771200000L; // Jan 02, 2000 (UTC)
	private static final long START = 46923004L; // 01:02:03:004 PM
	private static final long STAMP = 1612357323004L; // Feb 03, 2021 01:02:03:004 PM UTC

	/**
	 * JUnit creates this static directory once for the whole class. It serves both as the user
	 * directory and as the repository's folder.
	 */
	@TempDir
	static Path userDir;

	/**
	 * These are set once in startProgram and shared by every test. The table keeps its identity
	 * while each load replaces its model.
	 */
	private static MainFrame mainFrame;
	private static DataEditorViewer viewer;
	private static ExtendedJTable table;

	@BeforeAll
	static void startProgram() throws Exception {
		// On a headless JVM this aborts every test of the class as skipped, not failed.
		assumeFalse(GraphicsEnvironment.isHeadless(), "the editor's jobs need a display");
		// A fixed locale and zone make rendered texts such as "Jan 02, 2000", and the millisecond
		// values compared below, the same on every machine.
		Locale.setDefault(Locale.US);
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		// The user directory property points at the temporary directory before any other setup
		// runs.
		System.setProperty(FileSystemService.PROPERTY_USER_DIR, userDir.toString());
		// location() builds every path under "//Local/", so this repository name must match it.
		RepositoryManager.getInstance(null).addRepository(
				new FilesystemRepositoryAdapter("Local", Files.createDirectories(userDir.resolve("repository")).toString(), true, null));
		// Loading the plug-in's init class must fail with an initializer error whose cause's cause
		// is a GeneralSecurityException. The steps after this do the plug-in's setup directly.
		Throwable refused = assertThrows(ExceptionInInitializerError.class, () -> Class.forName(PluginInitDataEditor.class.getName()));
		assertTrue(refused.getCause().getCause() instanceof GeneralSecurityException, refused.toString());
		// initPlugin, then initGui
		DataEditorSettings.init();
		// The frame is built on the event thread and set as the program's main frame before any
		// dockable is registered on it.
		mainFrame = SwingTools.invokeAndWaitWithResult(MainFrame::new);
		SolreVexGUI.setMainFrame(mainFrame);
		// In one event-thread task this registers the editor's dockable and adds the edit action
		// to the repository tree for example-set entries. It then shows a 1000 by 700 window and
		// opens the editor's view.
		SwingTools.invokeAndWaitWithResult(() -> {
			mainFrame.registerDockable(new DataEditorViewerDockable());
			RepositoryTree.addRepositoryAction(EditRepositoryEntryAction.class, new RepositoryActionConditionImplExampleSetsOnly(),
					OpenEntryAction.class, false, false);
			mainFrame.setSize(1000, 700);
			mainFrame.setVisible(true);
			DockingTools.openDockable(DataEditorViewerDockable.DATA_EDITOR_VIEWER_DOCK_KEY);
			return null;
		});
		// The viewer is looked up by its dock key once the view is open. The table is the first
		// ExtendedJTable that the depth-first search all() finds under it.
		viewer = (DataEditorViewer) mainFrame.getDockingDesktop().getContext()
				.getDockableByKey(DataEditorViewerDockable.DATA_EDITOR_VIEWER_DOCK_KEY).getComponent();
		table = all(viewer, ExtendedJTable.class).get(0);
	}

	/** An example set with a column of each value type the editor shows; "name" has the id role. */
	private static ExampleSet people() {
		// Types line up with NAMES by index, one attribute per value type, and the editor shows
		// the columns in this order.
		int[] types = { Ontology.POLYNOMINAL, Ontology.INTEGER, Ontology.REAL, Ontology.DATE, Ontology.TIME, Ontology.DATE_TIME,
				Ontology.STRING, Ontology.BINOMINAL, Ontology.FILE_PATH };
		Attribute[] attributes = new Attribute[types.length];
		for (int i = 0; i < types.length; i++) {
			attributes[i] = AttributeFactory.createAttribute(NAMES[i], types[i]);
		}
		// Nominal cells are given as text; numbers and date or time milliseconds are given as
		// numbers. Double.NaN leaves Cy's age missing, and the model reads that cell as null.
		Object[][] rows = { { "Ann", 30, 1.7, BORN, START, STAMP, "first note", "yes", "/a.txt" },
				{ "Bob", 40, 1.8, BORN + 86400000L, START, STAMP, "second note", "no", "/b.txt" },
				{ "Cy", Double.NaN, 1.9, BORN, START, STAMP, "third note", "yes", "/c.txt" } };
		// The name column gets the id role, which loadEditCellsOfEachTypeSaveAndLoadBack checks
		// after a save and a reload.
		com.solrevex.example.utils.ExampleSetBuilder builder = ExampleSets.from(attributes).withRole(attributes[0], "id");
		for (Object[] row : rows) {
			double[] values = new double[row.length];
			for (int i = 0; i < row.length; i++) {
				// A text cell is stored as the index that mapString returns for it in the
				// attribute's mapping. Every other cell is taken as its double value.
				values[i] = row[i] instanceof String ? attributes[i].getMapping().mapString((String) row[i]) : ((Number) row[i]).doubleValue();
			}
			builder.addRow(values);
		}
		return builder.build();
	}

	/** The location of the data entry at the path below the repository "Local". */
	private static RepositoryLocation location(String path) throws Exception {
		// The location is absolute, under repository Local, and declares a data entry as the
		// expected type.
		return new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class)
				.buildFromAbsoluteLocation("//Local/" + path);
	}

	/** Stores the example set of people under the name and loads it into the editor. */
	private static DataEditorTableModel loadPeople(String name) throws Exception {
		// Each test passes its own name, so the stored sets of different tests never overwrite
		// each other.
		RepositoryManager.getInstance(null).store(people(), location("data/" + name), null);
		return load(location("data/" + name));
	}

	private static DataEditorTableModel load(RepositoryLocation location) {
		// The model before loading is kept, because load replaces it and the await below polls
		// until the reference differs.
		Object before = table.getModel();
		SwingTools.invokeAndWaitWithResult(() -> {
			// Marking the editor saved lets LoadAction load without first asking about edits left
			// by an earlier test.
			viewer.setSaved(true);
			LoadAction.load(location);
			return null;
		});
		// Loading finishes after this task returns, so the new model is returned once the table
		// holds a different model object.
		return await(() -> table.getModel() != before ? (DataEditorTableModel) table.getModel() : null);
	}

	private static DataEditorTableModel model() {
		return (DataEditorTableModel) table.getModel();
	}

	private static int column(String name) {
		// The +1 skips model column 0. An unknown name gives -1 + 1 = 0.
		return model().getAllAttributeNames().indexOf(name) + 1;
	}

	@Test
	void loadEditCellsOfEachTypeSaveAndLoadBack() throws Exception {
		DataEditorTableModel model = loadPeople("edit");
		assertEquals(3, model.getRowCount());
		// Nine attributes plus model column 0 give 10 columns.
		assertEquals(10, model.getColumnCount());
		// Date and time cells render in the settings' formats under the US locale and UTC set in
		// startProgram.
		assertEquals("Jan 02, 2000", shown(0, column("born")));
		assertEquals("01:02:03:004 PM", shown(0, column("start")));

		assertTrue(editCell(0, column("name"), "Zoe"));
		// Text that does not parse for the column's type makes stopCellEditing refuse it. editCell
		// then cancels, and the old value stays.
		assertFalse(editCell(0, column("age"), "4x"));
		assertTrue(editCell(0, column("age"), "41"));
		assertTrue(editCell(0, column("height"), "1.5"));
		assertFalse(editCell(0, column("born"), "someday"));
		assertTrue(editCell(0, column("born"), "Feb 03, 2021"));
		assertTrue(editCell(0, column("start"), "02:00:00:000 AM"));
		assertTrue(editCell(0, column("stamp"), "Jan 01, 2020 00:00:00:000 AM UTC"));
		// An empty text is accepted for the binominal cell, and after the reload that cell reads
		// as null.
		assertTrue(editCell(0, column("member"), ""));
		// For the note column the editor component is a button, and its dialog is modal. The click
		// is therefore posted later, and the test waits for a dialog holding a text area.
		SwingTools.invokeAndWaitWithResult(() -> table.editCellAt(0, column("note")));
		JButton textButton = (JButton) table.getEditorComponent();
		SwingUtilities.invokeLater(textButton::doClick);
		JDialog textDialog = awaitDialog(dialog -> !all(dialog, JTextArea.class).isEmpty());
		SwingTools.invokeAndWaitWithResult(() -> {
			all(textDialog, JTextArea.class).get(0).setText("a new note");
			return null;
		});
		click(button(textDialog, "gui.dialog.enterprise_data_editor_text_cell_editor.apply.label"));
		// The applied text reaches the model only after the click task runs, so the test polls for
		// it.
		await(() -> "a new note".equals(model.getValueAt(0, column("note"))) ? true : null);
		assertTrue(viewer.hasUnsavedChanges());

		// Saving writes back to the loaded location. The await returns once the viewer no longer
		// reports unsaved changes.
		SwingTools.invokeAndWaitWithResult(() -> {
			SaveAction.save();
			return null;
		});
		await(() -> viewer.hasUnsavedChanges() ? null : true);

		DataEditorTableModel reloaded = load(location("data/edit"));
		// A distinct model instance shows that the values below come from the repository, not from
		// the open table.
		assertNotEquals(model, reloaded);
		// Column 0 holds 1 for row 0. The born value is STAMP minus 13 h 2 min 3.004 s, which is
		// midnight of Feb 03, 2021 UTC as entered. The start value is 2 h after the epoch for
		// "02:00:00:000 AM". The stamp is the entered Jan 01, 2020 instant, and member is null
		// after the empty edit.
		Object[] expected = { 1, "Zoe", 41, 1.5, new Date(STAMP - 13 * 3600000L - 2 * 60000L - 3004L), new Date(2 * 3600000L),
				new Date(1577836800000L), "a new note", null, "/a.txt" };
		for (int c = 0; c < expected.length; c++) {
			// The message names the attribute; c - 1 is clamped at 0, so column 0 is labelled with
			// the first name as well.
			assertEquals(expected[c], reloaded.getValueAt(0, c), NAMES[Math.max(c - 1, 0)]);
		}
		assertNull(reloaded.getValueAt(2, column("age")));
		assertEquals("Bob", reloaded.getValueAt(1, column("name")));
		assertEquals("id", reloaded.getSpecialName("name"));
	}

	@Test
	void addAndDeleteRowsAndColumnsModifyAColumnDeleteCellValuesThenUndoAndRedoEach() throws Exception {
		DataEditorTableModel model = loadPeople("structure");

		// The slider set to 2 adds two rows after the three loaded ones. That gives 5 rows, and
		// the new rows are empty.
		click(toolbarButton(AppendRowsAction.class));
		JDialog addRows = awaitDialog(dialog -> !all(dialog, JSlider.class).isEmpty());
		SwingTools.invokeAndWaitWithResult(() -> {
			all(addRows, JSlider.class).get(0).setValue(2);
			return null;
		});
		click(button(addRows, "gui.dialog.enterprise_add_rows.apply.label"));
		await(() -> model.getRowCount() == 5 ? true : null);
		assertNull(model.getValueAt(4, column("name")));

		SwingTools.invokeAndWaitWithResult(() -> {
			// Selecting Bob's cell (row 1) makes the cell popup's delete-rows item remove Bob,
			// which moves Cy up to row 1.
			table.changeSelection(1, column("name"), false, false);
			return null;
		});
		clickMenuItem(popup(table, () -> table.getCellRect(1, column("name"), true)), DeleteRowsAction.class);
		await(() -> model.getRowCount() == 4 ? true : null);
		assertEquals("Cy", model.getValueAt(1, column("name")));

		click(toolbarButton(AppendColumnAction.class));
		// The dialog creates integer column "score" with role "label" and value 7 in every row. It
		// lands at model column 10.
		JDialog create = awaitDialog(dialog -> dialog.getTitle().equals(I18N.getGUIMessage("gui.dialog.enterprise_create_attribute.title")));
		SwingTools.invokeAndWaitWithResult(() -> {
			fields(create).get(0).setText("score");
			all(create, JComboBox.class).get(0).setSelectedItem("integer");
			all(create, JComboBox.class).get(1).setSelectedItem("label");
			fields(create).get(1).setText("7");
			return null;
		});
		click(button(create, "gui.dialog.enterprise_create_attribute.apply.label"));
		await(() -> model.getColumnCount() == 11 ? true : null);
		assertEquals(7, model.getValueAt(3, 10));
		assertEquals("label", model.getSpecialName("score"));

		// The modification renames the column to "points" and makes it real, so 7 reads back as
		// 7.0, and it moves the role to weight. The old name then reports "regular".
		clickMenuItem(popup(table.getTableHeader(), () -> headerRect(10)), ModifyColumnAction.class);
		JDialog modify = awaitDialog(dialog -> dialog.getTitle().equals(I18N.getGUIMessage("gui.dialog.enterprise_modify_attribute.title", "score")));
		SwingTools.invokeAndWaitWithResult(() -> {
			fields(modify).get(0).setText("points");
			all(modify, JComboBox.class).get(0).setSelectedItem("real");
			all(modify, JComboBox.class).get(1).setSelectedItem("weight");
			return null;
		});
		click(button(modify, "gui.dialog.enterprise_modify_attribute.apply.label"));
		await(() -> "points".equals(model.getColumnName(10, false)) ? true : null);
		assertEquals(7.0, model.getValueAt(0, 10));
		assertEquals("weight", model.getSpecialName("points"));
		assertEquals("regular", model.getSpecialName("score"));

		clickMenuItem(popup(table.getTableHeader(), () -> headerRect(column("height"))), DeleteColumnAction.class);
		await(() -> model.getColumnCount() == 10 ? true : null);
		assertEquals(-1, model.getAllAttributeNames().indexOf("height"));

		// Row 0 is selected from name to age with the extend flag, and the table's "delAction"
		// clears both cells.
		SwingTools.invokeAndWaitWithResult(() -> {
			table.changeSelection(0, column("name"), false, false);
			table.changeSelection(0, column("age"), false, true);
			table.getActionMap().get("delAction").actionPerformed(new ActionEvent(table, 0, "delete"));
			return null;
		});
		assertNull(model.getValueAt(0, column("name")));
		assertNull(model.getValueAt(0, column("age")));

		// Six changes are now recorded: added rows, deleted row, added column, modified column,
		// deleted column, and cleared cells.
		List<List<Object>> after = rows(model);
		JButton undo = toolbarButton(UndoAction.class);
		JButton redo = toolbarButton(RedoAction.class);
		// Each undo takes back one change in reverse order. After the sixth, the rows equal a
		// fresh model of people() and the undo button is disabled.
		clickAndWait(undo);
		assertEquals("Ann", model.getValueAt(0, column("name")));
		assertEquals(30, model.getValueAt(0, column("age")));
		clickAndWait(undo);
		assertEquals(1.7, model.getValueAt(0, column("height")));
		clickAndWait(undo);
		assertEquals("score", model.getColumnName(10, false));
		assertEquals(7, model.getValueAt(0, 10));
		assertEquals("label", model.getSpecialName("score"));
		clickAndWait(undo);
		assertEquals(10, model.getColumnCount());
		clickAndWait(undo);
		assertEquals("Bob", model.getValueAt(1, column("name")));
		clickAndWait(undo);
		assertEquals(rows(people()), rows(model));
		assertFalse(undo.isEnabled());
		// Six redos replay the changes in their original order, which restores the state saved in
		// "after" and disables redo.
		for (int i = 0; i < 6; i++) {
			clickAndWait(redo);
		}
		assertEquals(after, rows(model));
		assertFalse(redo.isEnabled());
	}

	@Test
	void appendRowsWhileFilteredAddsThemAfterTheLastRow() throws Exception {
		DataEditorTableModel model = loadPeople("append");
		JTextField filter = all(viewer, JTextField.class).get(0);
		// The filter shows only Ann, yet the appended row must land after Cy, the last row of the
		// model, not after the visible row.
		filterBy(filter, "^Ann$");
		await(() -> table.getRowCount() == 1 ? true : null);
		SwingTools.invokeAndWaitWithResult(() -> {
			AppendRowsAction.appendRows(1);
			return null;
		});
		assertEquals(Arrays.asList("Ann", "Bob", "Cy", null), columnValues(model, column("name")));
		// The filter is cleared so later tests see every row.
		filterBy(filter, "");
	}

	@Test
	void closingTheAddRowsDialogAddsNoRows() throws Exception {
		DataEditorTableModel model = loadPeople("close");
		// The toolbar click returns only after the modal dialog closes, and the future records
		// when that happens.
		CompletableFuture<Void> done = new CompletableFuture<>();
		SwingUtilities.invokeLater(() -> {
			toolbarButton(AppendRowsAction.class).doClick();
			done.complete(null);
		});
		JDialog addRows = awaitDialog(dialog -> !all(dialog, JSlider.class).isEmpty());
		SwingTools.invokeAndWaitWithResult(() -> {
			// Closing the window, rather than pressing a button, must leave the row count at 3.
			addRows.dispatchEvent(new WindowEvent(addRows, WindowEvent.WINDOW_CLOSING));
			return null;
		});
		// The wait for the click task to end ensures no rows could still be added after the check.
		done.get(30, TimeUnit.SECONDS);
		assertEquals(3, model.getRowCount());
	}

	@Test
	void fillEachColumnFromAGeneratorOfItsValueTypeThenUndoAndRedo() throws Exception {
		DataEditorTableModel model = loadPeople("fill");
		List<List<Object>> before = rows(model);
		// Every model column except column 0 is filled. For member the generator at index 1 gets
		// the single value "maybe"; the others use the first generator in the dialog's list.
		for (int c = 1; c < model.getColumnCount(); c++) {
			List<Object> old = columnValues(model, c);
			fillColumn(c, NAMES[c - 1].equals("member") ? 1 : 0, "maybe");
			// Each fill must change the column and leave no cell empty.
			assertNotEquals(old, columnValues(model, c), NAMES[c - 1]);
			assertFalse(columnValues(model, c).contains(null), NAMES[c - 1]);
		}
		assertEquals(Arrays.asList("maybe", "maybe", "maybe"), columnValues(model, column("member")));
		// Generated paths must start with "/data/", have two or more lower-case segments and end
		// in ".txt". Names must be two capitalised words joined by a space.
		assertTrue(columnValues(model, column("file")).stream().allMatch(path -> ((String) path).matches("/data/[a-z]+(/[a-z]+)+\\.txt")));
		assertTrue(columnValues(model, column("name")).stream().allMatch(name -> ((String) name).matches("[A-Z][a-z]+ [A-Z][a-z]+")));
		List<List<Object>> filled = rows(model);
		// There is one undo per filled column (9 of them) back to the loaded rows, then as many
		// redos back to the filled ones.
		for (int c = 1; c < model.getColumnCount(); c++) {
			clickAndWait(toolbarButton(UndoAction.class));
		}
		assertEquals(before, rows(model));
		for (int c = 1; c < model.getColumnCount(); c++) {
			clickAndWait(toolbarButton(RedoAction.class));
		}
		assertEquals(filled, rows(model));
	}

	/** Opens the header menu's fill dialog on the column and applies the generator at the index. */
	private static void fillColumn(int column, int generatorIndex, String singleValue) {
		// A confirmation pane opens before the generator dialog and is answered yes.
		clickMenuItem(popup(table.getTableHeader(), () -> headerRect(column)), FillColumnAction.class);
		answerOptionPane(JOptionPane.YES_OPTION);
		JDialog fill = awaitDialog(dialog -> dialog.getTitle().equals(I18N.getGUIMessage("gui.dialog.enterprise_column_generator.title")));
		SwingTools.invokeAndWaitWithResult(() -> {
			all(fill, JComboBox.class).get(0).setSelectedIndex(generatorIndex);
			// Only generators after the first get the text, written into the dialog's first text
			// field.
			if (generatorIndex > 0) {
				fields(fill).get(0).setText(singleValue);
			}
			return null;
		});
		click(button(fill, "gui.dialog.enterprise_column_generator.apply.label"));
		// The caller reads the column right after this, once the dialog has hidden.
		await(() -> fill.isShowing() ? null : true);
	}

	@Test
	void searchAndReplaceCaseSensitiveOnEntireValuesThenUndoAndRedo() throws Exception {
		DataEditorTableModel model = loadPeople("replace");
		click(toolbarButton(SearchReplaceAction.class));
		JDialog replace = awaitDialog(dialog -> !all(dialog, JList.class).isEmpty());
		SwingTools.invokeAndWaitWithResult(() -> {
			// The column is picked in the first list, and the add button, the first button with an
			// icon and no text, moves it to the second list.
			all(replace, JList.class).get(0).setSelectedValue("name", false);
			return null;
		});
		// the add button, the first with an icon alone
		click(all(replace, JButton.class).stream().filter(b -> b.getIcon() != null && b.getText().isEmpty()).findFirst().get());
		await(() -> all(replace, JList.class).get(1).getModel().getSize() == 1 ? true : null);
		SwingTools.invokeAndWaitWithResult(() -> {
			// The results show the first check box as case-sensitive and the second as whole-value
			// matching. With both on, "ann" matches no cell (0). With case sensitivity off, Ann
			// becomes Anna (1).
			fields(replace).get(0).setText("ann");
			fields(replace).get(1).setText("Anna");
			all(replace, JCheckBox.class).get(0).setSelected(true);
			all(replace, JCheckBox.class).get(1).setSelected(true);
			return null;
		});
		JButton apply = button(replace, "gui.dialog.enterprise_search_replace.apply.label");
		click(apply);
		assertEquals(I18N.getGUIMessage("gui.dialog.enterprise_search_replace.replace.done", 0), answerOptionPane(JOptionPane.OK_OPTION));
		SwingTools.invokeAndWaitWithResult(() -> {
			all(replace, JCheckBox.class).get(0).setSelected(false);
			return null;
		});
		click(apply);
		assertEquals(I18N.getGUIMessage("gui.dialog.enterprise_search_replace.replace.done", 1), answerOptionPane(JOptionPane.OK_OPTION));
		SwingTools.invokeAndWaitWithResult(() -> {
			// With whole-value matching off too, the "o" inside Bob becomes "0". Anna and Cy hold
			// no "o", so one cell changes.
			fields(replace).get(0).setText("o");
			fields(replace).get(1).setText("0");
			all(replace, JCheckBox.class).get(1).setSelected(false);
			return null;
		});
		click(apply);
		assertEquals(I18N.getGUIMessage("gui.dialog.enterprise_search_replace.replace.done", 1), answerOptionPane(JOptionPane.OK_OPTION));
		SwingTools.invokeAndWaitWithResult(() -> {
			replace.setVisible(false);
			return null;
		});
		assertEquals(Arrays.asList("Anna", "B0b", "Cy"), columnValues(model, column("name")));

		// Two undos reach the loaded names again after three applies, one of which replaced
		// nothing.
		clickAndWait(toolbarButton(UndoAction.class));
		assertEquals(Arrays.asList("Anna", "Bob", "Cy"), columnValues(model, column("name")));
		clickAndWait(toolbarButton(UndoAction.class));
		assertEquals(Arrays.asList("Ann", "Bob", "Cy"), columnValues(model, column("name")));
		clickAndWait(toolbarButton(RedoAction.class));
		clickAndWait(toolbarButton(RedoAction.class));
		assertEquals(Arrays.asList("Anna", "B0b", "Cy"), columnValues(model, column("name")));
	}

	@Test
	void searchReplaceReopenedOnATableWithoutAChosenColumnReplacesInTheOthers() throws Exception {
		loadPeople("stale");
		// The first dialog chooses note and is hidden, then the table becomes a new set without a
		// note column. The reopened dialog must still replace 5 by 6 in count.
		JDialog first = chooseColumnToReplaceIn("note");
		SwingTools.invokeAndWaitWithResult(() -> {
			first.setVisible(false);
			viewer.setSaved(true);
			NewAction.newExampleSet();
			// The new set gets one row, and the count column added afterwards gives that row the
			// value 5.
			model().addRows(1, 0, true);
			model().addColumn(AttributeFactory.createAttribute("count", Ontology.INTEGER), "regular", 1, "5", true);
			return null;
		});
		JDialog replace = chooseColumnToReplaceIn("count");
		SwingTools.invokeAndWaitWithResult(() -> {
			fields(replace).get(0).setText("5");
			fields(replace).get(1).setText("6");
			return null;
		});
		click(button(replace, "gui.dialog.enterprise_search_replace.apply.label"));
		assertEquals(I18N.getGUIMessage("gui.dialog.enterprise_search_replace.replace.done", 1), answerOptionPane(JOptionPane.OK_OPTION));
		SwingTools.invokeAndWaitWithResult(() -> {
			replace.setVisible(false);
			return null;
		});
		assertEquals(6, model().getValueAt(0, 1));
	}

	/** Opens the search and replace dialog and adds the column to the columns it replaces in. */
	private static JDialog chooseColumnToReplaceIn(String name) {
		click(toolbarButton(SearchReplaceAction.class));
		JDialog replace = awaitDialog(dialog -> !all(dialog, JList.class).isEmpty());
		SwingTools.invokeAndWaitWithResult(() -> {
			all(replace, JList.class).get(0).setSelectedValue(name, false);
			return null;
		});
		click(all(replace, JButton.class).stream().filter(b -> b.getIcon() != null && b.getText().isEmpty()).findFirst().get());
		// The add is applied later, so the wait ends once the chosen list's model contains the
		// name.
		await(() -> ((DefaultListModel<?>) all(replace, JList.class).get(1).getModel()).contains(name) ? true : null);
		return replace;
	}

	@Test
	void replaceWithinValuesSkipsCellsWhoseNewTextDoesNotFitAndANewChangeClearsRedo() throws Exception {
		DataEditorTableModel model = loadPeople("within");
		List<Attribute> columns = Arrays.asList(model.getAttribute("height"), model.getAttribute("note"));
		// "1.8" becomes "1.88"; no note holds an "8"
		assertEquals(1, model.replaceValues(columns, "8", "88", true, false, true));
		// Only height changed: "1.8" became "1.88", while the notes, which hold no "8", stay as
		// they were.
		assertEquals(1.88, model.getValueAt(1, column("height")));
		// "1.7" would become "1.-1", which is no number
		assertEquals(0, model.replaceValues(columns, "7", "-1", true, false, true));
		assertEquals(1.7, model.getValueAt(0, column("height")));
		// This call throws instead of returning a count.
		assertThrows(IllegalArgumentException.class, () -> model.replaceValues(columns, ".", "x", true, false, true));
		// With the fourth argument false, "NOTE" matches the lower-case "note" in all three notes.
		assertEquals(3, model.replaceValues(Arrays.asList(model.getAttribute("note")), "NOTE", "line", false, false, true));
		assertEquals("first line", model.getValueAt(0, column("note")));
		assertEquals(-1, model.replaceValues(columns, "a", "A", false, false, true));
		// Undo reverts the note replacement and leaves a redo step. Any new edit, such as
		// setValueAt, then empties the redo stack.
		model.undo();
		assertEquals("first note", model.getValueAt(0, column("note")));
		assertTrue(model.isRedoPossible());
		model.setValueAt("x", 0, column("name"));
		assertFalse(model.isRedoPossible());
	}

	@Test
	void filterRowsByARegularExpressionAndMarkAnInvalidOne() throws Exception {
		loadPeople("filter");
		JTextField filter = all(viewer, JTextField.class).get(0);
		// By default the filter ignores case, so "^b" keeps Bob's row only.
		filterBy(filter, "^b");
		await(() -> table.getRowCount() == 1 ? true : null);
		assertEquals("Bob", table.getValueAt(0, column("name")));
		// "note$" matches the note text in every row.
		filterBy(filter, "note$");
		await(() -> table.getRowCount() == 3 ? true : null);
		// A pattern that does not compile turns the field red and keeps the rows of the last valid
		// filter, here all three.
		filterBy(filter, "(unclosed");
		await(() -> Color.RED.equals(filter.getBackground()) ? true : null);
		assertEquals(3, table.getRowCount());
		JCheckBox caseSensitive = all(viewer, JCheckBox.class).get(0);
		filterBy(filter, "bob");
		await(() -> table.getRowCount() == 1 && !Color.RED.equals(filter.getBackground()) ? true : null);
		// Turning case sensitivity on re-filters, so "bob" drops Bob. The second click turns it
		// off again for later tests.
		SwingTools.invokeAndWaitWithResult(() -> {
			caseSensitive.doClick();
			return null;
		});
		await(() -> table.getRowCount() == 0 ? true : null);
		SwingTools.invokeAndWaitWithResult(() -> {
			caseSensitive.doClick();
			return null;
		});
		assertFalse(FilterCaseSensitiveAction.isFilterCaseSensitive());
		filterBy(filter, "");
		await(() -> table.getRowCount() == 3 ? true : null);
	}

	private static void filterBy(JTextField filter, String text) {
		// Text and filter are set in one event-thread task. Row counts can still change
		// afterwards, which is why callers await them.
		SwingTools.invokeAndWaitWithResult(() -> {
			filter.setText(text);
			FilterAction.filter();
			return null;
		});
	}

	@Test
	void linearTimesStepByTheEnteredHoursOnly() {
		TimeLinearValueColumnDataGenerator generator = new TimeLinearValueColumnDataGenerator();
		// With the fourth spinner set to 1, two generated values, which parse as milliseconds,
		// must be exactly 3,600,000 apart (one hour).
		all(generator.getPanel(), JSpinner.class).get(3).setValue(1);
		List<String> values = generator.generateColumnData(2);
		assertEquals(3600000L, Long.parseLong(values.get(1)) - Long.parseLong(values.get(0)));
	}

	@Test
	void newEmptyExampleSetSavedAsANewLocation() throws Exception {
		loadPeople("before-new");
		SwingTools.invokeAndWaitWithResult(() -> {
			viewer.setSaved(true);
			// A new set has no rows and only column 0, and it counts as unsaved.
			NewAction.newExampleSet();
			return null;
		});
		DataEditorTableModel model = model();
		assertEquals(0, model.getRowCount());
		assertEquals(1, model.getColumnCount());
		assertTrue(viewer.hasUnsavedChanges());
		SwingTools.invokeAndWaitWithResult(() -> {
			// The column is added before any row exists, so the two rows added next are empty, and
			// row 1 gets 3. That gives the reloaded column [null, 3].
			model.addColumn(AttributeFactory.createAttribute("count", Ontology.INTEGER), "regular", 1, "5", true);
			model.addRows(2, 0, true);
			model.setValueAt(3, 1, 1);
			return null;
		});

		// Save as asks for the location in an option pane. The path goes into its first field, and
		// setting OK confirms it.
		SwingUtilities.invokeLater(SaveAsAction::saveAs);
		JDialog chooser = awaitDialog(DataEditorTest::isOptionPane);
		SwingTools.invokeAndWaitWithResult(() -> {
			fields(chooser).get(0).setText("//Local/new/counts");
			((JOptionPane) chooser.getContentPane().getComponent(0)).setValue(JOptionPane.OK_OPTION);
			return null;
		});
		await(() -> viewer.hasUnsavedChanges() ? null : true);
		assertEquals("//Local/new/counts", viewer.getRepositoryLocation().getAbsoluteLocation());

		DataEditorTableModel reloaded = load(location("new/counts"));
		assertEquals(Arrays.asList(null, 3), columnValues(reloaded, 1));
		assertEquals("regular", reloaded.getSpecialName("count"));
		ExampleSet stored = (ExampleSet) ((IOObjectEntry) location("new/counts").locateData()).retrieveData(null);
		// The stored set carries a "Source" annotation.
		assertTrue(stored.getAnnotations().containsKey("Source"));
	}

	@Test
	void yesToSaveBeforeNewOrLoadWritesTheEditsWhereTheyCameFrom() throws Exception {
		RepositoryLocation other = location("data/other");
		RepositoryManager.getInstance(null).store(people(), other, null);
		for (String next : new String[] { "new", "load" }) {
			DataEditorTableModel model = loadPeople("kept-" + next);
			SwingTools.invokeAndWaitWithResult(() -> {
				model.setValueAt("Zoe", 0, column("name"));
				return null;
			});
			// The saves stay held at their first progress step while the question is answered yes
			// and the model swap is awaited. withSavesHeld then releases them and waits until they
			// end.
			withSavesHeld(() -> {
				SwingUtilities.invokeLater("new".equals(next) ? NewAction::newExampleSet : () -> LoadAction.load(other));
				answerOptionPane(JOptionPane.YES_OPTION);
				await(() -> table.getModel() != model ? true : null);
			});
			ExampleSet stored = (ExampleSet) ((IOObjectEntry) location("data/kept-" + next).locateData()).retrieveData(null);
			// Zoe in row 0 of the stored set shows that the edit was written to the location it
			// was loaded from.
			assertEquals("Zoe", new DataEditorTableModel(stored).getValueAt(0, 1), next);
			// the new set stays unsaved; the loaded one is saved
			assertEquals("new".equals(next), viewer.hasUnsavedChanges(), next);
		}
	}

	@Test
	void yesToSaveThenCancellingTheChooserKeepsTheEdits() throws Exception {
		RepositoryLocation other = location("data/not-loaded");
		RepositoryManager.getInstance(null).store(people(), other, null);
		for (String next : new String[] { "new", "load" }) {
			// The edited set is a new one with one row and no location, so saving it needs the
			// chooser.
			DataEditorTableModel edited = SwingTools.invokeAndWaitWithResult(() -> {
				viewer.setSaved(true);
				NewAction.newExampleSet();
				model().addRows(1, 0, true);
				return model();
			});
			CompletableFuture<Void> done = new CompletableFuture<>();
			SwingUtilities.invokeLater(() -> {
				if ("new".equals(next)) {
					NewAction.newExampleSet();
				} else {
					LoadAction.load(other);
				}
				done.complete(null);
			});
			answerOptionPane(JOptionPane.YES_OPTION);
			// the save-as chooser, as the set has no location yet
			answerOptionPane(JOptionPane.CANCEL_OPTION);
			done.get(30, TimeUnit.SECONDS);
			// Any load that was started must end before the check that the model stayed the same.
			awaitWork("load_ioobject");
			// The model is the same object and still unsaved, so cancelling the chooser also stops
			// the new or the load.
			assertSame(edited, model(), next);
			assertTrue(viewer.hasUnsavedChanges(), next);
		}
	}

	@Test
	void fillADateColumnWithFormattedDates() {
		DataEditorTableModel model = new DataEditorTableModel(people());
		int born = model.getAllAttributeNames().indexOf("born") + 1;
		// fillColumn takes display texts, which the current date format parses into Date values.
		model.fillColumn(born, Arrays.asList("Jan 02, 2000", "Jan 02, 2000", "Jan 02, 2000"), true);
		assertEquals(new Date(BORN), model.getValueAt(1, born));
	}

	@Test
	void settingsDialogChangesTheDateFormatAndTheUndoStackSize() throws Exception {
		DataEditorTableModel model = loadPeople("settings");
		click(toolbarButton(SettingsAction.class));
		JDialog settings = awaitDialog(dialog -> dialog.getTitle().equals(I18N.getGUIMessage("gui.dialog.enterprise_data_editor_settings.title")));
		SwingTools.invokeAndWaitWithResult(() -> {
			// Fields 0 and 3 of the settings dialog take the date pattern and the undo stack size,
			// as the assertions below show.
			fields(settings).get(0).setText("yyyy-MM-dd");
			fields(settings).get(3).setText("2");
			return null;
		});
		click(button(settings, "gui.dialog.enterprise_data_editor_settings.apply.label"));
		await(() -> settings.isShowing() ? null : true);
		assertEquals("2000-01-02", shown(0, column("born")));
		// the formatters of every thread follow the new pattern, not only the event thread's
		assertEquals("yyyy-MM-dd", CompletableFuture.supplyAsync(() -> DataEditorSettings.getDateInstance().toPattern()).get());
		assertTrue(editCell(1, column("born"), "2001-02-03"));
		assertEquals(2, DataEditorSettings.getMaxUndoStackSize());

		// Three name edits follow the date edit at row 1. The loop below counts how many of these
		// four changes can still be undone.
		for (String name : new String[] { "A", "B", "C" }) {
			SwingTools.invokeAndWaitWithResult(() -> {
				model.setValueAt(name, 0, column("name"));
				return null;
			});
		}
		int undone = 0;
		while (model.isUndoPossible()) {
			clickAndWait(toolbarButton(UndoAction.class));
			undone++;
		}
		// the oldest change, the edit of the date, fell off the stack
		assertEquals(3, undone);
		// Ann is back, while the date edit stays.
		assertEquals("Ann", model.getValueAt(0, column("name")));
		assertEquals("2001-02-03", shown(1, column("born")));

		// Reinitialising reads the saved pattern back. After that, the pattern shown earlier and
		// an undo size of 200 are written and saved for later tests.
		DataEditorSettings.init();
		assertEquals("yyyy-MM-dd", DataEditorSettings.getDateInstance().toPattern());
		DataEditorSettings.applyDatePattern("MMM dd, yyyy");
		DataEditorSettings.setMaxUndoStackSize(200);
		DataEditorSettings.save();
	}

	@Test
	void repositoryActionEditOpensTheEditorWithThatData() throws Exception {
		RepositoryManager.getInstance(null).store(people(), location("data/opened"), null);
		DockingDesktop desktop = mainFrame.getDockingDesktop();
		com.vlsolutions.swing.docking.Dockable dockable = desktop.getContext()
				.getDockableByKey(DataEditorViewerDockable.DATA_EDITOR_VIEWER_DOCK_KEY);
		SwingTools.invokeAndWaitWithResult(() -> {
			// The editor's view is closed first, so the edit action has to dock it again.
			desktop.close(dockable);
			return null;
		});
		assertTrue(desktop.getDockableState(dockable).isClosed());

		// The separate repository tree selects the folder first and then the entry, which gives
		// both for the condition check.
		RepositoryTree tree = SwingTools.invokeAndWaitWithResult(() -> new RepositoryTree(null, false, false, false, Color.WHITE));
		RepositoryLocation opened = location("data/opened");
		SwingTools.invokeAndWaitWithResult(() -> {
			tree.expandAndSelectIfExists(opened.parent());
			return null;
		});
		Entry folder = tree.getSelectedEntry();
		SwingTools.invokeAndWaitWithResult(() -> {
			tree.expandAndSelectIfExists(opened);
			return null;
		});
		Entry entry = tree.getSelectedEntry();
		assertEquals(opened, entry.getLocation());
		RepositoryActionConditionImplExampleSetsOnly condition = new RepositoryActionConditionImplExampleSetsOnly();
		// The condition accepts the example-set entry and rejects its folder.
		assertTrue(condition.evaluateCondition(List.of(entry)));
		assertFalse(condition.evaluateCondition(List.of(folder)));

		AbstractRepositoryAction<?> edit = tree.getAllActions().stream().filter(EditRepositoryEntryAction.class::isInstance).findFirst().get();
		Object before = table.getModel();
		SwingTools.invokeAndWaitWithResult(() -> {
			edit.enable();
			assertTrue(edit.isEnabled());
			// Marking the editor saved lets the action open the data without a save question.
			viewer.setSaved(true);
			edit.actionPerformed(new ActionEvent(tree, 0, "edit"));
			return null;
		});
		assertTrue(desktop.getDockableState(dockable).isDocked());
		DataEditorTableModel model = await(() -> table.getModel() != before ? (DataEditorTableModel) table.getModel() : null);
		assertEquals(Arrays.asList("Ann", "Bob", "Cy"), columnValues(model, column("name")));
		assertEquals(location("data/opened"), viewer.getRepositoryLocation());
	}

	// --- the user's hand: cells, menus, buttons and dialogs, on the event thread ---

	private static String shown(int row, int column) {
		// This returns the text the renderer puts on the cell's JLabel, so date and time columns
		// give their formatted text.
		return SwingTools.invokeAndWaitWithResult(() -> ((JLabel) table.prepareRenderer(table.getCellRenderer(row, column), row, column)).getText());
	}

	/** Types the text into the cell's editor; true if the editor took it. */
	private static boolean editCell(int row, int column, String text) {
		return SwingTools.invokeAndWaitWithResult(() -> {
			// The cast needs a text-field editor on the cell.
			table.editCellAt(row, column);
			((JTextField) table.getEditorComponent()).setText(text);
			// When the text does not parse, editing is cancelled so that the table leaves editing
			// mode before the next edit.
			boolean stopped = table.getCellEditor().stopCellEditing();
			if (!stopped) {
				table.getCellEditor().cancelCellEditing();
			}
			return stopped;
		});
	}

	private static JButton toolbarButton(Class<? extends Action> actionClass) {
		// This takes the first button in the viewer whose action is of the given class; get()
		// throws if there is none.
		return all(viewer, JButton.class).stream().filter(b -> actionClass.isInstance(b.getAction())).findFirst().get();
	}

	private static Rectangle headerRect(int column) {
		return table.getTableHeader().getHeaderRect(column);
	}

	/** Right-clicks the component in the rectangle (taken when the click happens) and returns the menu that opens. */
	private static JPopupMenu popup(Component component, Supplier<Rectangle> rectangle) {
		SwingTools.invokeAndWaitWithResult(() -> {
			Rectangle where = rectangle.get();
			// A right-button press three pixels inside the rectangle, flagged as a popup trigger,
			// opens the component's popup menu.
			component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, where.x + 3,
					where.y + 3, 1, true, MouseEvent.BUTTON3));
			return null;
		});
		return await(() -> {
			// The open popup is the first element of the menu selection path, and null keeps the
			// await polling.
			MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
			return path.length > 0 && path[0] instanceof JPopupMenu ? (JPopupMenu) path[0] : null;
		});
	}

	private static void clickMenuItem(JPopupMenu menu, Class<? extends Action> actionClass) {
		JMenuItem item = all(menu, JMenuItem.class).stream().filter(i -> actionClass.isInstance(i.getAction())).findFirst().get();
		SwingTools.invokeAndWaitWithResult(() -> {
			// The item is found first, and the menu is hidden before the later click.
			menu.setVisible(false);
			return null;
		});
		click(item);
	}

	/** Clicks later on the event thread, so that a modal dialog the click opens does not block the test. */
	private static void click(JButton button) {
		SwingUtilities.invokeLater(button::doClick);
	}

	private static void click(JMenuItem item) {
		SwingUtilities.invokeLater(item::doClick);
	}

	private static void clickAndWait(JButton button) {
		// The click runs and is waited for, which suits actions that open no dialog, such as undo
		// and redo.
		SwingTools.invokeAndWaitWithResult(() -> {
			button.doClick();
			return null;
		});
	}

	private static JButton button(Container container, String labelKey) {
		// Buttons are matched by their label text from the GUI bundle.
		String label = I18N.getMessage(I18N.getGUIBundle(), labelKey);
		return all(container, JButton.class).stream().filter(b -> label.equals(b.getText())).findFirst().get();
	}

	private static boolean isOptionPane(JDialog dialog) {
		// An option pane shows as a dialog whose content pane has the JOptionPane as its first
		// child.
		return dialog.getContentPane().getComponentCount() > 0 && dialog.getContentPane().getComponent(0) instanceof JOptionPane;
	}

	/** Answers the option pane that opens and returns its message. */
	private static Object answerOptionPane(int answer) {
		JDialog dialog = awaitDialog(DataEditorTest::isOptionPane);
		JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
		Object message = pane.getMessage();
		SwingTools.invokeAndWaitWithResult(() -> {
			// Setting the value closes the pane's dialog, and the await below waits until it has
			// hidden.
			pane.setValue(answer);
			return null;
		});
		await(() -> dialog.isShowing() ? null : true);
		return message;
	}

	/** The newest showing dialog that matches, once it shows. */
	private static JDialog awaitDialog(Predicate<JDialog> which) {
		// Among the showing dialogs that match, reduce keeps the last one in the order
		// Window.getWindows returns.
		return await(() -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing()).map(w -> (JDialog) w)
				.filter(which).reduce((first, second) -> second).orElse(null));
	}

	/** The text fields, without those inside combo boxes. */
	private static List<JTextField> fields(Container container) {
		List<JTextField> fields = all(container, JTextField.class);
		// Editable combo boxes hold a text field as a child. Removing those keeps the field
		// indices used by the tests stable.
		fields.removeIf(field -> field.getParent() instanceof JComboBox);
		return fields;
	}

	private static <T extends Component> List<T> all(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		// The search is depth-first and pre-order: a component comes before its children, which
		// fixes the meaning of indices such as get(0).
		for (Component child : container.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(all((Container) child, type));
			}
		}
		return found;
	}

	private static List<Object> columnValues(DataEditorTableModel model, int column) {
		List<Object> values = new ArrayList<>();
		for (int r = 0; r < model.getRowCount(); r++) {
			values.add(model.getValueAt(r, column));
		}
		return values;
	}

	private static List<List<Object>> rows(DataEditorTableModel model) {
		List<List<Object>> rows = new ArrayList<>();
		for (int r = 0; r < model.getRowCount(); r++) {
			List<Object> row = new ArrayList<>();
			for (int c = 0; c < model.getColumnCount(); c++) {
				// Each cell becomes "index:name=value", so comparisons also catch renamed or moved
				// columns.
				row.add(c + ":" + model.getColumnName(c, false) + "=" + model.getValueAt(r, c));
			}
			rows.add(row);
		}
		return rows;
	}

	private static List<List<Object>> rows(ExampleSet exampleSet) {
		// A fresh model of the set is built so it can be compared with an edited one.
		return rows(new DataEditorTableModel(exampleSet));
	}

	/**
	 * Does the job while each save's background work is held at its first progress step, then lets
	 * the saves go on and waits until they have ended.
	 */
	private static void withSavesHeld(Runnable job) {
		// The latch is counted down once, in finally. Until then, a save that logs its "10 of 100"
		// step blocks inside publish for up to 30 seconds.
		CountDownLatch held = new CountDownLatch(1);
		Handler holder = new Handler() {

			@Override
			public void publish(LogRecord record) {
				// Only the thread that logs exactly this message waits, and no other record is
				// affected.
				if ("save_ioobject: 10 of 100".equals(record.getMessage())) {
					try {
						held.await(30, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
			}

			@Override
			public void flush() {}

			@Override
			public void close() {}
		};
		Logger log = LogService.getRoot();
		Level level = log.getLevel();
		// The level FINE lets the progress message reach the handler; the old level comes back in
		// finally.
		log.setLevel(Level.FINE);
		log.addHandler(holder);
		try {
			job.run();
		} finally {
			held.countDown();
			log.removeHandler(holder);
			log.setLevel(level);
		}
		// Once released, the held saves run to their end before this returns.
		awaitWork("save_ioobject");
	}

	/** Waits until the background work of the key that is running has ended. */
	private static void awaitWork(String key) {
		ProgressThread waiting = new ProgressThread("await_" + key) {

			@Override
			public void run() {}
		};
		// The empty task depends on the key, so starting it and waiting means waiting for that
		// work first.
		waiting.addDependency(key);
		waiting.startAndWait();
	}

	/** The value once the supplier gives one (not null), waiting up to 30 seconds. */
	private static <T> T await(Supplier<T> supplier) {
		// The supplier is polled every 50 ms, each time on the event thread. Null means not yet,
		// and after 30 s it fails with an AssertionError.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			T value = SwingTools.invokeAndWaitWithResult(supplier::get);
			if (value != null) {
				return value;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// The interrupt flag is kept and polling goes on until the deadline.
				Thread.currentThread().interrupt();
			}
		}
		throw new AssertionError("timed out");
	}
}
