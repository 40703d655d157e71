package com.calrotec.util;

/**
 * Receives the signals that a Subject sends.
 */
public interface Observer {
	public void update(String signal);
}
