package com.calrotec.avr32usbcpc;

import static org.junit.Assert.fail;

import com.calrotec.avr32usbcpc.gui.Gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Test helper: starts the program from its working folder target/, answers its modal dialogs and
 * finds its widgets.
 */
public class Fixture {
	/** Title, message and choices of every dialog shown, in order. */
	public static final List<String> dialogs = new CopyOnWriteArrayList<String>();
	/** Values to choose in the next input dialogs; with none left, a dialog is cancelled. */
	public static final Queue<Object> answers = new ConcurrentLinkedQueue<Object>();

	static {
		// A Swing timer runs on the event thread, which modal dialogs keep pumping.
		new Timer(50, e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
					dialogs.add(((JDialog) w).getTitle() + ": "
							+ Arrays.deepToString(new Object[] { pane.getMessage(), pane.getSelectionValues() }));
					Object answer = answers.poll();
					if (answer != null) {
						pane.setInputValue(answer);
					}
					pane.setValue(JOptionPane.CLOSED_OPTION);
				}
			}
		}).start();
	}

	/** Forgets the program's singletons and remembers target (none if null) as the last one. */
	public static void reset(String target) throws Exception {
		TargetIO.targetIO = null;
		Field scanner = TargetScanner.class.getDeclaredField("targetScanner");
		scanner.setAccessible(true);
		if (scanner.get(null) != null) {
			((TargetScanner) scanner.get(null)).cancel();
		}
		scanner.set(null, null);
		Preferences prefs = Preferences.userNodeForPackage(ControlPanel.class);
		prefs.clear();
		if (target != null) {
			prefs.put("last_used_target", target);
		}
		dialogs.clear();
	}

	/** Runs the program as ControlPanel.main does, after reset, and returns it. */
	public static ControlPanel start() throws Exception {
		ControlPanel controlPanel = new ControlPanel();
		SwingUtilities.invokeAndWait(controlPanel);
		return controlPanel;
	}

	/** The newest program window. */
	public static Gui gui() {
		Gui gui = null;
		for (Frame f : Frame.getFrames()) {
			if (f instanceof Gui) {
				gui = (Gui) f;
			}
		}
		return gui;
	}

	public static JTabbedPane tabs(Gui gui) {
		return find(gui, "", JTabbedPane.class);
	}

	/** The first component of that name and class under root, or null. */
	public static <T extends Component> T find(Container root, String name, Class<T> type) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && name.equals(c.getName())) {
				return type.cast(c);
			}
			T found = c instanceof Container ? find((Container) c, name, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The file name of the label's image. */
	public static String icon(JLabel label) {
		return ((ImageIcon) label.getIcon()).getDescription().replaceAll(".*/", "");
	}

	public static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	public static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Waits up to ten seconds for the condition. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out; dialogs: " + dialogs);
			}
			Thread.sleep(50);
		}
	}

	/** Whether a dialog whose title, message or choices hold text was shown. */
	public static boolean shown(String text) {
		return dialogs.toString().contains(text);
	}
}
