/*
 * Starts the program once through ControlPanel.main with -reset, after board has been remembered,
 * and checks that single run in separate tests. The tests cover the look and feel, size, title and
 * menus of the window, the target prompt that -reset causes, the installed stack-trace handler,
 * and the Help > About dialog.
 */
package com.calrotec.avr32usbcpc;

import static com.calrotec.avr32usbcpc.Fixture.*;
import static org.junit.Assert.*;

import com.calrotec.avr32usbcpc.gui.Gui;
import com.calrotec.util.StackWindow;

import java.awt.Dimension;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The program as its users start it: ControlPanel.main, here with -reset.
 */
public class StartTest {

	@BeforeClass
	public static void startWithReset() throws Exception {
		reset("board");
		ControlPanel.main(new String[] { "-reset" });
	}

	@Test
	public void startShowsTheWindowAndAsksForATarget() throws Exception {
		Gui gui = gui();
		assertEquals(UIManager.getSystemLookAndFeelClassName(), UIManager.getLookAndFeel().getClass().getName());
		assertEquals(new Dimension(850, 550), gui.getSize());
		assertEquals("Control Panel PC Demo", gui.getTitle());
		assertEquals("File", gui.getJMenuBar().getMenu(0).getText());
		assertEquals("Help", gui.getJMenuBar().getMenu(1).getText());
		assertNotNull(field(gui, "jLabelStatus"));
		// -reset forgot the remembered target, so the program asks for one.
		assertTrue(shown("Information: [Please select a targetName : File > Select Target"));
		assertNull(Preferences.userNodeForPackage(ControlPanel.class).get("last_used_target", null));
	}

	@Test
	public void uncaughtExceptionShowsItsStack() throws Exception {
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof StackWindow);
		// A thread that throws and has no handler of its own reaches the default handler, which is
		// a StackWindow.
		Thread thread = new Thread(() -> {
			throw new IllegalStateException("broken");
		});
		thread.start();
		thread.join();
		// The window is shown later on the event thread, so the test polls for it instead of
		// checking right after join.
		waitFor(() -> {
			for (Frame f : Frame.getFrames()) {
				if (f instanceof StackWindow && f.isShowing()) {
					JScrollPane scroll = (JScrollPane) ((StackWindow) f).getContentPane().getComponent(0);
					return f.getTitle().equals("ControlPanel - Exception Stack") && ((JTextArea) scroll
							.getViewport().getView()).getText().contains("IllegalStateException: broken");
				}
			}
			return false;
		});
	}

	@Test
	public void aboutShowsTheManifestAndTheLibraries() throws Exception {
		// Writes a library file with no version text into the working folder; About still shows
		// its dialog, and the file is deleted even if the click fails.
		File library = new File("libplain.so");
		Files.write(library.toPath(), "no version here".getBytes());
		try {
			onEdt(() -> gui().getJMenuBar().getMenu(1).getItem(0).doClick());
		} finally {
			library.delete();
		}
		assertTrue(shown("About Control Panel PC Demo: [[[Control Panel PC Demo, Version: 1.0, Build: 20"));
		assertTrue(shown("Copyright (c) 2006, null], www.vendor.example/products/]"));
	}
}
