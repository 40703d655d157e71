package com.calrotec.avr32usbcpc.gui.chain;

import javax.swing.JComponent;

/**
 * This class represents an update request command with a GUI widget and the 
 * data that should force an update of the widget.
 *
 */
public class UpdateRequest {
	/**
	 * Pairs one widget with one raw data line; both are set only by the constructor.
	 */
	private JComponent widget;
	private String data;
	
	/**
	 * Constructor.
	 * @param widget The GUI widget.
	 * @param data The new data that will cause the GUI widget update.
	 */
	public UpdateRequest(JComponent widget, String data) {
		this.widget = widget;
		this.data = data;
	}
	
	/**
	 * Returns the string representation of the object.
	 */
	@Override
	public String toString() {
		// Gives "name:data". A widget with no name prints as "null".
		return this.widget.getName() + ":" + this.data;
	}
	
	/**
	 * Returns the GUI widget element.
	 */
	public JComponent getWidget() {
		return this.widget;
	}
	
	/**
	 * Returns the data element.
	 */
	public String getData() {
		return this.data;
	}
}
