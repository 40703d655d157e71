package com.calrotec.avr32usbcpc;

import static com.calrotec.avr32usbcpc.Fixture.*;
import static org.junit.Assert.*;

import com.calrotec.avr32usbcpc.gui.Gui;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.prefs.Preferences;

import javax.swing.JTabbedPane;

import org.junit.Test;

/**
 * File > Select Target, and the target remembered from one start to the next.
 */
public class TargetSelectionTest {

	private static void selectTarget(Gui gui) throws Exception {
		onEdt(() -> gui.getJMenuBar().getMenu(0).getItem(0).doClick());
	}

	@Test
	public void selectedTargetIsBuiltRememberedAndScanned() throws Exception {
		reset(null);
		ControlPanel controlPanel = start();
		Gui gui = gui();
		assertEquals(0, tabs(gui).getTabCount());

		// Cancel changes nothing. A suffix in capitals is dropped too; a name that only ends in
		// "xml" is not offered.
		File upper = new File("../TargetDescriptionFiles/upper.XML");
		File noDot = new File("../TargetDescriptionFiles/fooxml");
		try {
			upper.createNewFile();
			noDot.createNewFile();
			selectTarget(gui);
		} finally {
			upper.delete();
			noDot.delete();
		}
		assertTrue(shown("[board, upper]]") || shown("[upper, board]]"));
		assertEquals(0, tabs(gui).getTabCount());

		answers.add("board");
		selectTarget(gui);
		// The program's descriptions are offered, without ".xml"; the tests' own is not.
		assertTrue(shown("Target Selection: [Select a target, [board]]"));
		JTabbedPane tabs = tabs(gui);
		assertEquals(2, tabs.getTabCount());
		assertEquals("Sensors", tabs.getTitleAt(0));
		assertEquals("Actuators", tabs.getTitleAt(1));
		assertEquals("board", Preferences.userNodeForPackage(ControlPanel.class).get("last_used_target", null));
		assertTrue(controlPanel.getTargetIO() instanceof TargetIOSimul);
		assertTrue(TargetScanner.getTargetScanner(null, 0).isScanning());
	}

	@Test
	public void missingDescriptionFolderIsNamed() throws Exception {
		reset(null);
		start();
		String workingFolder = System.getProperty("user.dir");
		System.setProperty("user.dir", "/nowhere/target");
		try {
			selectTarget(gui());
		} finally {
			System.setProperty("user.dir", workingFolder);
		}
		assertTrue(shown("Error Message: [/nowhere/target/../TargetDescriptionFiles not found."));
		assertEquals(0, tabs(gui()).getTabCount());
	}

	/** Runs one scan, and counts the temperature reads that the simulated board printed. */
	private static int tempReadsOfOneScan(TargetScanner scanner) {
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			scanner.run();
		} finally {
			System.setOut(console);
		}
		return printed.toString().split(">> get_sensor_value sensor=temp\\R", -1).length - 1;
	}

	@Test
	public void rememberedTargetLoadsWithoutAskingAndEachSelectionParsesItsOwn() throws Exception {
		// A second description, remembered by a name relative to the program's folder.
		reset("../target/TargetDescriptionFiles/temperature_target");
		// Scans only when the test runs one.
		TargetScanner scanner = TargetScanner.getTargetScanner(TargetIOSimul.getTargetIO("test"), 3600000);
		start();
		Gui gui = gui();
		assertEquals(1, tabs(gui).getTabCount());
		assertTrue(dialogs.isEmpty());
		assertTrue(scanner.isScanning());

		answers.add("board");
		selectTarget(gui);
		assertEquals(2, tabs(gui).getTabCount());
		// Board's temperature bar and its alarm LED are read once each, however often board is
		// selected.
		assertEquals(2, tempReadsOfOneScan(scanner));
		answers.add("board");
		selectTarget(gui);
		assertEquals(2, tempReadsOfOneScan(scanner));
	}
}
