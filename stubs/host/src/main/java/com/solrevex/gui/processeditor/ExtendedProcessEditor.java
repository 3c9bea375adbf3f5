/*
 * Stand-in for the absent host program: told when the main window shows another process or the
 * selection changes.
 */
package com.solrevex.gui.processeditor;

import com.solrevex.Process;
import com.solrevex.operator.Operator;

import java.util.List;

public interface ExtendedProcessEditor {

	void processChanged(Process process);

	void setSelection(List<Operator> selection);

	void processUpdated(Process process);

	void processViewChanged(Process process);
}
