package com.calrotec.avr32usbcpc;

import com.calrotec.util.Observer;
import com.calrotec.util.Subject;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class is used to determine when a target uc is present or not. A timer Task is scheduled to
 * periodically check if a target is present or not.
 * 
 * 
 */
public class TargetScanner extends TimerTask implements Subject {

	// ================================
	// PUBLIC DATA
	// ================================

	// actions on ui when target is present or not
	public static final String TARGET_PRESENT = "target_present";
	public static final String NO_TARGET_FOUND = "no_target_found";

	// ================================
	// PRIVATE DATA
	// ================================
	private static TargetScanner targetScanner = null;
	private TargetIO target;
	private Timer targetScanTimer = null;
	private boolean scanning;
	private CopyOnWriteArrayList<Observer> observers;

	// ================================
	// METHODS
	// ================================
	private TargetScanner(TargetIO target, int scanPeriod) {
		// The timer starts here with delay 0, so the first check can run before any observer is
		// registered, and that notification reaches no one.
		this.target = target;
		scanning = false;
		observers = new CopyOnWriteArrayList<Observer>();
		// daemon timer that runs this task immediately, then every scanPeriod milliseconds
		targetScanTimer = new Timer(true);
		targetScanTimer.schedule(this, 0, scanPeriod);
		scanning = true;
	}

	public static TargetScanner getTargetScanner(TargetIO target, int scanPeriod) {
		// Only the first call creates the scanner and starts its timer; later arguments are
		// ignored.
		if (targetScanner == null) {
			targetScanner = new TargetScanner(target, scanPeriod);
		}
		return targetScanner;
	}

	/*
	 * Stop scanning (non-Javadoc)
	 * 
	 * @see java.util.TimerTask#cancel()
	 */
	public boolean cancel() {
		// Only this task is cancelled, so run is not scheduled again and isScanning reports false.
		scanning = false;
		return super.cancel();
	}

	public boolean isScanning() {
		return scanning;
	}

	// ======================================
	// Run Method
	// ======================================

	/**
	 * Called periodically by the timer; notifies the observers whether a target is present.
	 */
	public void run() {

		// check if a board is present
		if (target.isPresent()) {
			notifyObservers(TARGET_PRESENT);
		}

		else {
			notifyObservers(NO_TARGET_FOUND);
		}

	}

	public void notifyObservers(String cmd) {
		int i;

		// update runs on the timer thread on every tick, whether or not presence changed.
		for (i = 0; i < observers.size(); i++) {
			observers.get(i).update(cmd);
		}
	}

	public void registerObserver(Observer o) {
		// Registering the same observer twice keeps one entry, so it is notified once per tick.
		if (!observers.contains(o)) {
			observers.add(o);
		}
	}

	public void removeObserver(Observer o) {
		int i = observers.indexOf(o);
		if (i >= 0) {
			observers.remove(i);
		}
	}
}
