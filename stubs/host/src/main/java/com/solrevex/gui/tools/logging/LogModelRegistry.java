/*
 * Stand-in for the absent host program: the logs the log viewer offers. Its observers (the log
 * viewer) are told of each log registered.
 */
package com.solrevex.gui.tools.logging;

import com.solrevex.tools.AbstractObservable;
import com.solrevex.tools.Observer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public enum LogModelRegistry {

	INSTANCE;

	private final List<AbstractPullLogModel> models = new CopyOnWriteArrayList<>();
	private final AbstractObservable<AbstractPullLogModel> registrations = new AbstractObservable<AbstractPullLogModel>() {};

	public void register(AbstractPullLogModel model) {
		models.add(model);
		registrations.fireUpdate(model);
	}

	public List<AbstractPullLogModel> getRegisteredObjects() {
		return new ArrayList<>(models);
	}

	public void addObserver(Observer<AbstractPullLogModel> observer, boolean onEDT) {
		registrations.addObserver(observer, onEDT);
	}
}
