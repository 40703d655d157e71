/*
 * Runs the program on the board description with the simulated target and checks the widgets. The
 * read tests poll with waitFor until values appear or change. The write tests cancel the scanner
 * so that typed values are not overwritten, click a button on the event thread, and read the last
 * command the simulated TargetIO received. An empty delay still sends a command, while a delay
 * that is not a whole number raises a dialog and sends nothing.
 */
package com.calrotec.avr32usbcpc;

import static com.calrotec.avr32usbcpc.Fixture.*;
import static org.junit.Assert.*;

import com.calrotec.avr32usbcpc.gui.Gui;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

/**
 * The shipped board description on the simulated board: sensors, read-back and set commands.
 */
public class SimulatedBoardTest {
	private Gui gui;

	@Before
	public void startOnTheBoard() throws Exception {
		reset("board");
		start();
		gui = gui();
	}

	private String icon(String name) {
		return Fixture.icon(find(gui, name, JLabel.class));
	}

	@Test
	public void sensorsChangeOnEveryScan() throws Exception {
		JProgressBar temp = find(gui, "temp", JProgressBar.class);
		// Waits for a first reading and then for a different one, which shows that later scans
		// produce new values.
		waitFor(() -> !temp.getString().isEmpty());
		String first = temp.getString();
		waitFor(() -> !temp.getString().equals(first));
		waitFor(() -> icon("temp").matches("(green|red)-led.png") && icon("pot").matches("(green|red)-led.png")
				&& icon("pb1").matches("pb_[pr].gif") && icon("joystick").matches("js_[pr]_\\w+.gif")
				&& find(gui, "accy", JLabel.class).getText().matches("\\d{3}"));
		assertTrue(find(gui, "light", JProgressBar.class).getString().matches("\\d+"));
	}

	@Test
	public void actuatorsAreReadBackAfterATabChange() throws Exception {
		onEdt(() -> tabs(gui).setSelectedIndex(1));
		// Waits until ledb2_red shows its read-back value, then checks the other fields without
		// waiting.
		waitFor(() -> "104".equals(find(gui, "ledb2_red", JTextField.class).getText()));
		assertEquals("Enter your text", find(gui, "lcd_msg", JTextField.class).getText());
		assertTrue(find(gui, "ledm1_on", JCheckBox.class).isSelected());
		assertFalse(find(gui, "ledm2_on", JCheckBox.class).isSelected());
		assertEquals("101", find(gui, "ledb1_green", JTextField.class).getText());
		assertEquals("102", find(gui, "ledb1_red", JTextField.class).getText());
	}

	/** Fills the fields (name, text, ...), clicks the button and returns the last command sent. */
	private String set(String button, String... fields) throws Exception {
		onEdt(() -> {
			// Fields come as name and text pairs, so i steps by two; an odd count would index past
			// the end.
			for (int i = 0; i < fields.length; i += 2) {
				find(gui, fields[i], JTextField.class).setText(fields[i + 1]);
			}
			find(gui, button, AbstractButton.class).doClick();
		});
		// Reads the board's last command only after invokeAndWait has returned, so the click has
		// finished.
		return ((TargetIOSimul) TargetIO.targetIO).command;
	}

	@Test
	public void setButtonsAndCheckboxesSendTheirCommands() throws Exception {
		// Without scanning, nothing is read back over what is typed here.
		TargetScanner.getTargetScanner(null, 0).cancel();
		onEdt(() -> tabs(gui).setSelectedIndex(1));
		assertEquals("set_actuator_value actuator=lcd usrmsg=\"Hello $1\" time=250",
				set("lcd_set", "lcd_msg", "Hello $1", "lcd_delay", "250"));
		assertEquals("set_actuator_value actuator=ledm2 state=off time=100",
				set("ledm2_set", "ledm2_delay", "100"));
		assertEquals("set_actuator_value actuator=ledm3 state=on time=0", set("ledm3_on"));
		assertEquals("set_actuator_value actuator=ledb1 green=7 red=8 time=5",
				set("ledb1_set", "ledb1_green", "7", "ledb1_red", "8", "ledb1_delay", "5"));
	}

	@Test
	public void aDelayThatIsNotAWholeNumberSendsNothing() throws Exception {
		TargetScanner.getTargetScanner(null, 0).cancel();
		onEdt(() -> tabs(gui).setSelectedIndex(1));
		// An empty delay still sends a command that ends in a space; this becomes the baseline
		// that every rejected input below must leave unchanged.
		String before = set("ledm4_set", "ledm4_delay", "");
		assertEquals("set_actuator_value actuator=ledm4 state=off ", before);
		assertEquals(before, set("lcd_set", "lcd_delay", "1.5"));
		assertTrue(shown("Value Error: [Illegal LCD delay value."));
		assertEquals(before, set("ledm1_set", "ledm1_delay", "x"));
		assertEquals(before, set("ledb2_set", "ledb2_delay", "soon"));
		// A valid delay with a non-numeric red value also sends nothing.
		assertEquals(before, set("ledb2_set", "ledb2_delay", "1", "ledb2_red", "max"));
		assertTrue(shown("Value Error: [Illegal LED delay value."));
	}
}
