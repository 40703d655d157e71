/*
 * Checks how Target parses its numbers and how the shared TargetScanner signals its observers. Vid
 * and pid accept hex with an x or 0x prefix in either case, or decimal; poll accepts decimal only.
 * The scanner signals on each tick until it is cancelled, and after that no more signals arrive.
 */
package com.calrotec.avr32usbcpc;

import static org.junit.Assert.*;

import com.calrotec.avr32usbcpc.xml.Target;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/**
 * The target's numbers, and the scanner that watches for it.
 */
public class TargetRulesTest {

	@Test
	public void vidAndPidAreHexOrDecimalPollIsDecimal() {
		Target target = new Target();
		target.setVid("0X03EB");
		target.setPid("x1f");
		assertEquals(0x03eb, target.getVid());
		assertEquals(31, target.getPid());
		target.setPid("8960");
		target.setPoll("500");
		assertEquals(8960, target.getPid());
		assertEquals(500, target.getPoll());
		try {
			target.setPoll("0x10");
			fail("poll is decimal only");
		} catch (NumberFormatException e) {
			// expected
		}
	}

	@Test
	public void scannerReportsPresenceOnEveryTickUntilCancelled() throws Exception {
		Fixture.reset(null);
		ScriptedConnector link = ScriptedConnector.install();
		link.present = false;
		List<String> signals = new CopyOnWriteArrayList<String>();
		// A 20 ms period makes ticks come quickly.
		TargetScanner scanner = TargetScanner.getTargetScanner(TargetIO.getTargetIO("test"), 20);
		scanner.registerObserver(signals::add);
		Fixture.waitFor(() -> signals.size() >= 2);
		link.present = true;
		Fixture.waitFor(() -> signals.contains(TargetScanner.TARGET_PRESENT));
		assertTrue(scanner.isScanning());
		scanner.cancel();
		assertFalse(scanner.isScanning());
		// The pause lets a tick that is already running finish before the signals are counted.
		Thread.sleep(60);
		int count = signals.size();
		Thread.sleep(100);
		assertEquals(count, signals.size());
		assertEquals(TargetScanner.NO_TARGET_FOUND, signals.get(0));
	}
}
