/*
 * Stand-in for the absent host program: components parts add to the result tabs that show data;
 * each is made for the tab's data. The stand-in shows no result tabs.
 */
package com.solrevex.gui.processeditor.results;

import java.awt.Component;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.function.Supplier;

import com.solrevex.example.ExampleSet;

public final class ResultTabActionRegistry {

	public static final ResultTabActionRegistry INSTANCE = new ResultTabActionRegistry();

	private final List<Function<Supplier<ExampleSet>, ? extends Component>> factories = new CopyOnWriteArrayList<>();

	private ResultTabActionRegistry() {}

	public void addAction(Function<Supplier<ExampleSet>, ? extends Component> factory) {
		factories.add(factory);
	}
}
