package com.calrotec.avr32usbcpc.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * This class implements the checkbox handler for the CPC emulator.
 * 
 */
public class ActuatorCheckboxHandler implements ActionListener {
	private Gui gui = null;

	public ActuatorCheckboxHandler(Gui gui) {
		this.gui = gui;
	}

	/*
	 * The default handler that is called when a JCheckBox is pressed
	 */
	public void actionPerformed(ActionEvent event) {
		String setCmd = ((JCheckBox) event.getSource()).getActionCommand();

		// Only checkboxes whose name starts with "ledm" act here; any other checkbox event is
		// ignored.
		if (((JCheckBox) event.getSource()).getName().startsWith("ledm")) {
			this.setLedMonoColor(setCmd);
		}
	}

	/**
	 * This method executes the set command for the mono color LEDs. If the
	 * Checkbox is checked, the actuator will be set to "on", otherwise to
	 * "off", and the time parameter is set to 0.
	 * 
	 * @param setCmd
	 *            The set command template string.
	 */
	private void setLedMonoColor(String setCmd) {
		// The actuator name runs from just after the first "=" up to the first space at or after
		// index 20. Without such a space, indexOf gives -1 and substring throws.
		String actuatorName = setCmd.substring(setCmd.indexOf("=") + 1, setCmd
				.indexOf(" ", 20));

		ArrayList<JComponent> widgets = this.gui.getWidgets();
		for (JComponent w : widgets) {
			if (w instanceof JCheckBox && w.getName() != null
					&& w.getName().equals(actuatorName + "_on")) {
				if (((JCheckBox) w).isSelected()) {
					setCmd = setCmd.replaceFirst("state=value", "state=on");
				} else {
					setCmd = setCmd.replaceFirst("state=value", "state=off");
				}

				// set the time to 0 as there is no LED delay assigned to the
				// checkbox
				setCmd = setCmd.replaceFirst("time=date", "time=0");
				// A checkbox sends at once with time=0. The set button instead takes the delay
				// from a text field.
				this.gui.executeCommand(setCmd);
			}
		}

	}
}
