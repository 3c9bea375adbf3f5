/*
 * Stand-in for the absent host program: an observable that tells its observers of each update,
 * each on the thread it asked for.
 */
package com.solrevex.tools;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

public abstract class AbstractObservable<T> implements Observable<T> {

	private final List<Observer<T>> observers = new CopyOnWriteArrayList<>();
	private final List<Observer<T>> observersOnEDT = new CopyOnWriteArrayList<>();

	@Override
	public void addObserver(Observer<T> observer, boolean onEDT) {
		(onEDT ? observersOnEDT : observers).add(observer);
	}

	@Override
	public void removeObserver(Observer<T> observer) {
		observers.remove(observer);
		observersOnEDT.remove(observer);
	}

	/** Tells the observers of a change without a value. */
	public void fireUpdate() {
		fireUpdate(null);
	}

	/** Tells the observers of a change and passes the value on. */
	public void fireUpdate(T arg) {
		for (Observer<T> observer : observers) {
			observer.update(this, arg);
		}
		for (Observer<T> observer : observersOnEDT) {
			if (SwingUtilities.isEventDispatchThread()) {
				observer.update(this, arg);
			} else {
				SwingUtilities.invokeLater(() -> observer.update(this, arg));
			}
		}
	}
}
