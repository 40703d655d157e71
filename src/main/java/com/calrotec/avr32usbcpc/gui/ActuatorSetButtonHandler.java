package com.calrotec.avr32usbcpc.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.regex.Matcher;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * This class holds the button handler code for the Actuator menu set buttons.
 * 
 *
 */
public class ActuatorSetButtonHandler implements ActionListener {
	private Gui gui = null;
	
	/**
	 * Constructor.
	 * @param gui The GUI class implementation.
	 */
	public ActuatorSetButtonHandler(Gui gui) {
		this.gui = gui;
	}
	
	/*
	 * The default handler for the set buttons of the actuator entries.
	 */
	public void actionPerformed(ActionEvent event) {
		String setCmd = ((JButton)event.getSource()).getActionCommand();
		
		// Dispatch is by button name prefix ("lcd", "ledm" or "ledb"). A button with any other
		// name does nothing.
		if ( ((JButton)event.getSource()).getName().startsWith("lcd") )
			this.setLcd(setCmd);
		else if ( ((JButton)event.getSource()).getName().startsWith("ledm") )
			this.setLedMonoColor(setCmd);
		else if ( ((JButton)event.getSource()).getName().startsWith("ledb") )
			this.setLedBiColor(setCmd);
	}

	/** 
	 * This method sends the set command for a mono color LED with its
	 * on/off state and the LED delay.
	 * 
	 * @param setCmd The set command template string.
	 */
	private void setLedMonoColor(String setCmd) {
		
		String actuatorName = setCmd.substring(setCmd.indexOf("=") + 1,
				setCmd.indexOf(" ", 20));

		
		// Retrieve the Mono LED delay time for this LED
		ArrayList<JComponent> widgets = this.gui.getWidgets();
		// The on/off state is filled in when the "_on" checkbox is met, but the command is sent
		// when a matching text field is met. The checkbox must therefore come before that field in
		// the widget list, or the state is left out.
		for (JComponent w : widgets) {
			if (w instanceof JCheckBox && w.getName() != null
					&& w.getName().equals(actuatorName + "_on")) {
				if (((JCheckBox) w).isSelected())
					setCmd = setCmd.replaceFirst("state=value", "state=on");
				else
					setCmd = setCmd.replaceFirst("state=value", "state=off");
			}
			
			if (w instanceof JTextField 
					&& w.getName() != null) {
				// Any text field whose name begins with the actuator name triggers a send.
				if (w.getName().startsWith(actuatorName)) {
					String sdelay = ((JTextField) w).getText();
					
					try {
						if (sdelay.length() > 0) {
							// The parse only checks that the text is an integer; the text itself
							// goes into the command, so "250" gives "time=250".
							Integer.parseInt(sdelay);
							setCmd = setCmd.replaceFirst("time=date", "time="
									+ sdelay);
						} else {
							// An empty delay removes the time placeholder from the command
							// entirely.
							setCmd = setCmd.replaceFirst("time=date", "");
						}
						
						this.gui.executeCommand(setCmd);
					} catch (NumberFormatException e) {
						// Display an warning dialog
						JOptionPane.showMessageDialog(this.gui,
								"Illegal LED delay value.", "Value Error",
								JOptionPane.ERROR_MESSAGE);
						// On a bad value nothing is sent for this field and the scan stops.
						break;
					}	
				}
			}
		}
	}
	
	/**
	 * This method sets the values of both LED colors to red and green. The
	 * method also set the time parameter if specified by the user.
	 * 
	 * @param setCmd
	 *            The set command template string.
	 */
	private void setLedBiColor(String setCmd) {
		String actuatorName = setCmd.substring(setCmd.indexOf("=") + 1,
				setCmd.indexOf(" ", 20));
		
		// parse all RedGreen LED delays
		ArrayList<JComponent> widgets = this.gui.getWidgets();
		// Green, red and delay are read from their own fields, and the command is sent once, after
		// the loop; a bad value sends nothing.
		for (JComponent w : widgets) {
			if (w instanceof JTextField
					&& w.getName() != null
					&& w.getName().equals(actuatorName + "_green")) {
				// Set green led
				String sdelay = ((JTextField) w).getText();
				try {
					if (sdelay.length() > 0) {
						Integer.parseInt(sdelay);
						// An empty green or red field leaves its "value" placeholder in the
						// command.
						setCmd = setCmd.replaceFirst("green=value", "green="
								+ sdelay);
					}
				} catch (NumberFormatException e) {
					// Display an warning dialog
					JOptionPane.showMessageDialog(this.gui,
							"Illegal LED delay value.", "Value Error",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
			}

			if (w instanceof JTextField
					&& w.getName() != null
					&& w.getName().equals(actuatorName + "_red")) {
				// Set the red led
				String sdelay = ((JTextField) w).getText();
				try {
					if (sdelay.length() > 0) {
						Integer.parseInt(sdelay);
						setCmd = setCmd.replaceFirst("red=value", "red=" + sdelay);
					}						
				} catch (NumberFormatException e) {
					// Display an warning dialog
					JOptionPane.showMessageDialog(this.gui,
							"Illegal LED delay value.", "Value Error",
							JOptionPane.ERROR_MESSAGE);	
					return;
				}	
			}

			if (w instanceof JTextField
					&& w.getName() != null
					&& w.getName().equals(actuatorName + "_delay")) {
				// Set the LED delay
				String sdelay = ((JTextField) w).getText();
				try {
					if (sdelay.length() > 0) {
						Integer.parseInt(sdelay);
						setCmd = setCmd.replaceFirst("time=date", "time="
								+ sdelay);
					} else {
						setCmd = setCmd.replaceFirst("time=date", "");
					}
				} catch (NumberFormatException e) {
					// Display an warning dialog
					JOptionPane.showMessageDialog(this.gui,
							"Illegal LED delay value.", "Value Error",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
		}
		
		this.gui.executeCommand(setCmd);
	}
	/**
	 * This method sets the LCD on the CPC.
	 * 
	 * @param setCmd The command template to be sent to the device.
	 */
	private void setLcd(String setCmd) {
		ArrayList<JComponent> widgets = this.gui.getWidgets();
		for (JComponent w : widgets) {
			if (w.getName() != null && w.getName().equals("lcd_msg")) {
				String message = ((JTextField) w).getText();
				// quoteReplacement makes backslashes and dollar signs in the message literal for
				// replaceFirst. The message is wrapped in double quotes.
				setCmd = setCmd.replaceFirst("usrmsg=value", "usrmsg=\"" + 
						Matcher.quoteReplacement(message) + "\"");
			}
			
			// The command is sent when "lcd_delay" is reached, so "lcd_msg" must come before it in
			// the widget list for the message to be included.
			if (w.getName() != null && w.getName().equals("lcd_delay")) {
				String sdelay = ((JTextField) w).getText();
				try {
					if (sdelay.length() > 0) {
						Integer.parseInt(sdelay);
						setCmd = setCmd.replaceFirst("time=date", "time="
								+ sdelay);
					} else {
						setCmd = setCmd.replaceFirst("time=date", "");
					}
					
					this.gui.executeCommand(setCmd);
				} catch ( NumberFormatException e ) {
					// Display an warning dialog 
					JOptionPane.showMessageDialog(this.gui,
							"Illegal LCD delay value.", "Value Error",
							JOptionPane.ERROR_MESSAGE);
					break;
				}
			}
		}
	}
}
