/*
 * Calls Gui.updateWidgets directly with the shared scanner cancelled, and queues one scripted
 * reply before each call so the test decides what the board answers. The field get holds the
 * command that the selected tab lets through and changes when the test switches tabs.
 */
package com.calrotec.avr32usbcpc;

import static com.calrotec.avr32usbcpc.Fixture.*;
import static org.junit.Assert.*;

import com.calrotec.avr32usbcpc.gui.Gui;

import java.awt.Color;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

/**
 * Gui.updateWidgets on the shipped board: the command filter per tab, and the update chain that
 * shows each reply.
 */
public class GuiUpdateTest {
	private Gui gui;
	private ScriptedConnector link;
	/** The command that the shown tab lets through. */
	private String get = "get_sensor_value sensor=x";

	@Before
	public void startWithoutScanning() throws Exception {
		reset("board");
		link = ScriptedConnector.install();
		// The link reports no board, so presence checks fail from the start.
		link.present = false;
		start();
		// Stops the shared scanner, so only the test's own calls take replies from the queue.
		TargetScanner.getTargetScanner(null, 0).cancel();
		gui = gui();
	}

	private void select(int tab) throws Exception {
		onEdt(() -> tabs(gui).setSelectedIndex(tab));
	}

	/** Sends every command for a widget that shows nothing, and returns those that were written. */
	private Object passed() {
		JLabel nothing = new JLabel();
		nothing.setName("nothing");
		link.written.clear();
		// The set command and the null command are included to show that neither one is written on
		// any of the tabs.
		for (String cmd : new String[] { "get_sensor_value sensor=temp", "get_actuator_value actuator=lcd",
				"get_sensor_config sensor=temp", "set_actuator_value actuator=lcd", null }) {
			// An Ok reply is queued before each call, so a command that is let through gets an
			// answer; replies left by filtered commands are cleared after the loop.
			link.replies.add("Ok\r\n");
			gui.updateWidgets(nothing, cmd);
		}
		link.replies.clear();
		return link.written;
	}

	@Test
	public void commandsPassOnlyOnTheirTab() throws Exception {
		assertEquals(Arrays.asList("get_sensor_value sensor=temp"), passed());
		select(1);
		assertEquals(Arrays.asList("get_actuator_value actuator=lcd"), passed());
		// The board's description has two tabs, so a third named Sensor Config is added to check
		// its get_sensor_config filter.
		onEdt(() -> gui.addTab("Sensor Config"));
		select(2);
		assertEquals(Arrays.asList("get_sensor_config sensor=temp"), passed());
	}

	private <T extends JComponent> T update(String name, Class<T> type, String reply) {
		T widget = find(gui, name, type);
		link.replies.add(reply);
		gui.updateWidgets(widget, get);
		return widget;
	}

	@Test
	public void repliesSetValuesAndColours() throws Exception {
		JProgressBar temp = update("temp", JProgressBar.class, "temp|02/13/07 00:00:29|80C|max\r\n");
		assertEquals(80, temp.getValue());
		assertEquals("80", temp.getString());
		assertEquals(new Color(0xa0ff00), temp.getForeground());
		JProgressBar light = update("light", JProgressBar.class, "light|02/13/07 00:00:29|100%|max\r\n");
		assertEquals(new Color(0xfffff2), light.getForeground());
		assertEquals(new Color(0x090009), update("pot", JProgressBar.class, "pot|d|0%|min\r\n").getForeground());
		// A reading below the bar's minimum takes the lowest colour.
		assertEquals(new Color(0x0000ff), update("temp", JProgressBar.class, "temp|d|-30C|min\r\n").getForeground());

		assertEquals("red-led.png", icon(update("temp", JLabel.class, "temp|d|130C|max\r\n")));
		assertEquals("green-led.png", icon(update("temp", JLabel.class, "temp|d|20C\r\n")));
		assertEquals("pb_p.gif", icon(update("pb2", JLabel.class, "pb2|d|PRESS\r\n")));
		assertEquals("pb_r.gif", icon(update("pb2", JLabel.class, "pb2|d|RELEASE\r\n")));
		assertEquals("js_p_nw.gif", icon(update("joystick", JLabel.class, "js|d|UP/LEFT/PRESS\r\n")));
		assertEquals("js_r.gif", icon(update("joystick", JLabel.class, "js|d|RELEASE\r\n")));
		assertEquals("175", update("accx", JLabel.class, "accx|d|175\r\n").getText());
		// A reply for another widget leaves it as it is.
		assertEquals("175", update("accx", JLabel.class, "accy|d|005\r\n").getText());

		select(1);
		// The actuator tab lets get_actuator_value through, so the command changes along with the
		// tab.
		get = "get_actuator_value actuator=x";
		assertEquals("Hi there", update("lcd_msg", JTextField.class, "lcd|d|Hi there\r\n").getText());
		assertTrue(update("ledm1_on", JCheckBox.class, "ledm1|d|on\r\n").isSelected());
		assertFalse(update("ledm1_on", JCheckBox.class, "ledm1|d|off\r\n").isSelected());
		// A reply of two comma-separated values fills the green field from the first and the red
		// field from the second: 7,8 gives 7 and 8.
		assertEquals("7", update("ledb1_green", JTextField.class, "ledb1|d|7,8\r\n").getText());
		assertEquals("8", update("ledb1_red", JTextField.class, "ledb1|d|7,8\r\n").getText());
		// Every queued reply was used and no dialog was raised.
		assertTrue(link.replies.isEmpty() && dialogs.isEmpty());
	}
}
