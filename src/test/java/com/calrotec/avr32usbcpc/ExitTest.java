/*
 * Checks that File > Exit and the window-closing event both end the program with status zero and
 * leave the scanner stopped. A security manager turns each System.exit call into a
 * SecurityException that carries the status, so the test keeps running and can read it. The
 * finally block removes the manager for later tests.
 */
package com.calrotec.avr32usbcpc;

import static com.calrotec.avr32usbcpc.Fixture.*;
import static org.junit.Assert.*;

import com.calrotec.avr32usbcpc.gui.Gui;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.security.Permission;

import org.junit.Test;

/**
 * File > Exit and closing the window; System.exit is caught (JDK 17, -Djava.security.manager=allow).
 */
public class ExitTest {

	@SuppressWarnings("removal")
	@Test
	public void exitStopsScanningAndEndsWithStatusZero() throws Exception {
		reset("board");
		start();
		Gui gui = gui();
		System.setSecurityManager(new SecurityManager() {
			// Allows every other permission, so only exit is intercepted.
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			try {
				gui.getJMenuBar().getMenu(0).getItem(2).doClick();
				fail("File > Exit must exit");
			} catch (SecurityException e) {
				assertEquals("exit 0", e.getMessage());
			}
			assertFalse(TargetScanner.getTargetScanner(null, 0).isScanning());
			int exits = 0;
			for (WindowListener listener : gui.getWindowListeners()) {
				try {
					listener.windowClosing(new WindowEvent(gui, WindowEvent.WINDOW_CLOSING));
				} catch (SecurityException e) {
					assertEquals("exit 0", e.getMessage());
					exits++;
				}
			}
			// Exactly one of the window's listeners calls exit on closing.
			assertEquals(1, exits);
		} finally {
			System.setSecurityManager(null);
		}
	}
}
