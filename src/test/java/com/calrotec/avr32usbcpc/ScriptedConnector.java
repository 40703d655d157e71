package com.calrotec.avr32usbcpc;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The tests' link: records what is written and answers each read with the next scripted chunk,
 * or null (a timeout) when none is left.
 */
public class ScriptedConnector implements Connectable {
	public final List<String> written = new CopyOnWriteArrayList<String>();
	public final Queue<String> replies = new ConcurrentLinkedQueue<String>();
	public volatile boolean present = true;

	/** Makes the shared TargetIO talk through a new ScriptedConnector, and returns it. */
	public static ScriptedConnector install() {
		ScriptedConnector link = new ScriptedConnector();
		TargetIO.getTargetIO("test").connector = link;
		return link;
	}

	public void open(int vid, int pid) {
	}

	public void open(String port, int brate) {
	}

	public boolean isPresent(int vid, int pid) {
		return present;
	}

	public boolean isPresent() {
		return present;
	}

	public int write(String cmd) {
		written.add(cmd);
		return cmd.length();
	}

	public String read() {
		return replies.poll();
	}

	public void close() {
	}
}
