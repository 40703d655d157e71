/*
 * Clicks a button or toggle button whose name begins the update data, so its own action listeners
 * run as if the user had pressed it; other widgets and non-matching data go to the next handler.
 */
package com.calrotec.avr32usbcpc.gui.chain;

import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToggleButton;

/**
 * This class implements the code to fire events to buttons and toggle buttons.
 * 
 * 
 */
public class ButtonUpdate extends WidgetUpdateHandler {

	@Override
	public boolean update(UpdateRequest request) {
		String data = request.getData();
		JComponent widget = request.getWidget();

		if (widget instanceof JButton || widget instanceof JToggleButton) {
			if (data == null || data.length() < 1) {
				return true;
			}

			if (data.startsWith(widget.getName())) {
				String[] tokens = new String[3]; // Maximum 3 tokens
				StringTokenizer st = new StringTokenizer(data, "|\r\n");
				int idx = 0;
				while (st.hasMoreTokens()) {
					tokens[idx++] = st.nextToken();
				}

				// JCheckBox extends JToggleButton, so a matching checkbox that reaches this
				// handler is clicked, which toggles its state.
				if (widget instanceof JButton)
					((JButton) widget).doClick();
				else
					((JToggleButton) widget).doClick();
			} else {
				return this.getNextHandler().update(request);
			}
		} else {
			return this.getNextHandler().update(request);
		}

		return true;
	}

}
