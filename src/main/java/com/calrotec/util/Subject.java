package com.calrotec.util;

/**
 * Sends signals to the Observers registered with it.
 */
public interface Subject {
	public void registerObserver(Observer o);

	public void removeObserver(Observer o);

	public void notifyObservers(String cmd);
}
