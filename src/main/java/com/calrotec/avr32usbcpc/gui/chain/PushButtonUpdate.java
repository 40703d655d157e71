package com.calrotec.avr32usbcpc.gui.chain;

import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * This class holds the code for the push button update.
 *
 */
public class PushButtonUpdate extends WidgetUpdateHandler {
	private static final String BUTT_P = "/images/pb_p.gif";
	public static final String BUTT_R = "/images/pb_r.gif";

	@Override
	public boolean update(UpdateRequest request) {
		String data = request.getData();
		JComponent widget = request.getWidget();

		// Only labels whose name starts with "pb" are handled, and the data must start with the
		// label's full name and a '|'.
		if (widget instanceof JLabel && widget.getName().startsWith("pb")) {
			if (data == null || data.length() < 1) {
				return true;
			}

			if (data.startsWith(widget.getName() + "|")) {
				String[] tokens = new String[3]; // maximum 3 tokens
				StringTokenizer st = new StringTokenizer(data, "|\r\n");
				int idx = 0;
				while (st.hasMoreTokens()) {
					tokens[idx++] = st.nextToken();
				}

				URL url = null;
				// Any third token other than "RELEASE" or "PRESS" leaves the icon unchanged but
				// still ends the chain.
				if (tokens[2].equals("RELEASE")) {
					url = this.getClass().getResource(PushButtonUpdate.BUTT_R);
					ImageIcon img = new ImageIcon(url);
					((JLabel) widget).setIcon(img);
				} else if (tokens[2].equals("PRESS")) {
					url = this.getClass().getResource(PushButtonUpdate.BUTT_P);
					ImageIcon img = new ImageIcon(url);
					((JLabel) widget).setIcon(img);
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
