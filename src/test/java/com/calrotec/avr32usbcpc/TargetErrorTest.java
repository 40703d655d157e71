/*
 * Covers a board that does not answer, and one that answers in pieces or with an error. Replies
 * come from a ScriptedConnector, whose empty queue acts as a timeout, and read joins chunks up to
 * the end-of-reply marker. Error messages in the status line are shown in red.
 */
package com.calrotec.avr32usbcpc;

import static com.calrotec.avr32usbcpc.Fixture.*;
import static org.junit.Assert.*;

import com.calrotec.avr32usbcpc.gui.Gui;

import java.awt.Color;
import java.util.Arrays;

import javax.swing.JLabel;

import org.junit.Test;

/**
 * A board that does not answer, or answers with an error, and how the program reports it.
 */
public class TargetErrorTest {

	@Test
	public void noReplyStopsScanningWithARedMessage() throws Exception {
		reset("board");
		ScriptedConnector.install();
		start();
		waitFor(() -> shown("Target Error: [No reply from targetName."));
		assertFalse(TargetScanner.getTargetScanner(null, 0).isScanning());
		JLabel status = (JLabel) field(gui(), "jLabelStatus");
		assertTrue(status.getText().startsWith(" Timeout error.."));
		assertEquals(Color.RED, status.getForeground());
	}

	@Test
	public void readGathersChunksUpToTheEndOfReply() throws Exception {
		reset(null);
		ScriptedConnector link = ScriptedConnector.install();
		TargetIO targetIO = TargetIO.getTargetIO("test");
		// These chunks split the first reply over three reads, with the carriage return and the
		// line feed in separate chunks.
		link.replies.addAll(Arrays.asList("temp|02/13/07 ", "00:00:29|20C\r", "\n", "Error: bad command\r\n"));
		targetIO.write("get_sensor_value sensor=temp");
		assertEquals("temp|02/13/07 00:00:29|20C\r\n", targetIO.read(TargetIO.END_OF_REPLY));
		// Each command starts a new reply; one holding Error is shown and gives null.
		targetIO.write("get_sensor_value sensor=nothing");
		assertNull(targetIO.read(TargetIO.END_OF_REPLY));
		waitFor(() -> shown("Target Error: [Error: bad command"));
		try {
			targetIO.read(TargetIO.END_OF_REPLY);
			fail("no reply must time out");
		} catch (TargetIOException e) {
			assertEquals("Timeout error.", e.getMessage());
		}
		assertEquals(Arrays.asList("get_sensor_value sensor=temp", "get_sensor_value sensor=nothing"), link.written);
	}

	@Test
	public void repeatedTimeoutMessagesGrowDots() throws Exception {
		reset(null);
		start();
		Gui gui = gui();
		JLabel status = (JLabel) field(gui, "jLabelStatus");
		// On repeats the dots grow from one to four; the fifth repeat shows none and the sixth
		// starts again at one.
		for (String shown : new String[] { ".", "..", "...", "....", "", "." }) {
			gui.displayStatusMessage("Timeout error.", 0);
			assertEquals(" Timeout error." + shown, status.getText());
		}
		gui.displayStatusMessage("Ready", 1);
		assertEquals(Color.BLACK, status.getForeground());
		// A different message breaks the run, so this timeout gets a single dot.
		gui.displayStatusMessage("timeout", 0);
		assertEquals(" timeout.", status.getText());
		assertEquals(Color.RED, status.getForeground());
	}
}
