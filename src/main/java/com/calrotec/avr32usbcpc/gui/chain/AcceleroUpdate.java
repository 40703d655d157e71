package com.calrotec.avr32usbcpc.gui.chain;

import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * This class is an implementation of a handler that is responsible for handling
 * accelerometer message updates.
 *
 */
public class AcceleroUpdate extends WidgetUpdateHandler {

	@Override
	public boolean update(UpdateRequest request) {
		String data = request.getData();
		JComponent widget = request.getWidget();
		
		if (widget instanceof JLabel) {
			if (data == null || data.length() < 1) {
				return true;
			}

			// The widget name must be a prefix of the data; any other label goes on down the
			// chain.
			if (data.startsWith(widget.getName())) {
				// Data is split on '|', CR and LF and may hold at most three tokens. The third is
				// shown as the label text.
				String[] tokens = new String[3]; // maximum 3 tokens
				StringTokenizer st = new StringTokenizer(data, "|\r\n");
				int idx = 0;
				while (st.hasMoreTokens()) {
					tokens[idx++] = st.nextToken();
				}

				if (widget.getName().startsWith(tokens[0])) {
					// set the label string
					((JLabel) widget).setText(tokens[2]);
					widget.updateUI();
				}
			} else {
				return this.getNextHandler().update(request);
			}
		} else {
			return this.getNextHandler().update(request);
		}
		
		return true;
	}

}
