/*
 * Starts the program without the simulation property, so it talks through UsbCustomConnector; with
 * no board attached, the status reads No target found while the scanner keeps running.
 */
package com.calrotec.avr32usbcpc;

import static com.calrotec.avr32usbcpc.Fixture.*;
import static org.junit.Assert.*;

import javax.swing.JLabel;

import org.junit.Test;

/**
 * Started without -Dsimulation, the program looks for the board on USB through libusb-java.
 */
public class UsbTest {

	@Test
	public void withNoBoardAttachedTheStatusSaysNoTargetFound() throws Exception {
		System.clearProperty("simulation");
		reset("board");
		ControlPanel controlPanel = start();
		assertTrue(controlPanel.getTargetIO().connector instanceof UsbCustomConnector);
		JLabel status = (JLabel) field(gui(), "jLabelStatus");
		waitFor(() -> " No target found.".equals(status.getText()));
		assertTrue(TargetScanner.getTargetScanner(null, 0).isScanning());
	}
}
