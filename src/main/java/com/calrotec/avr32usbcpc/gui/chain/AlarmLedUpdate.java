/*
 * Turns the LED icon of a label named temp, light or pot red or green from a '|'-separated update
 * line, and passes every other request down the chain. The first token must equal the label's
 * name, and only whether a fourth token exists decides the colour. The icon is swapped only when
 * the label already shows an ImageIcon whose description contains "led".
 */
package com.calrotec.avr32usbcpc.gui.chain;

import java.awt.Color;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * This class is an implementation of an alarm LED update.
 * 
 * 
 */
public class AlarmLedUpdate extends WidgetUpdateHandler {
	private String offImgPath = "/images/grey-led.png";
	private String passImgPath = "/images/green-led.png";
	private String failImgPath = "/images/red-led.png";

	/**
	 * Index of the fourth token; any text there at all counts as an alarm.
	 */
	public static final byte TEMP_ALARM_INDEX = 3;

	@Override
	public boolean update(UpdateRequest request) {
		String data = request.getData();
		JComponent widget = request.getWidget();

		if (widget instanceof JLabel) {
			if (data == null || data.length() < 1) {
				return true;
			}

			// Tokens come from splitting on '|', CR and LF, and missing trailing tokens stay null,
			// e.g. "temp|a|b" leaves index 3 null and shows green, while "temp|a|b|c" shows red.
			String[] tokens = new String[4]; // maximum 4 tokens
			StringTokenizer st = new StringTokenizer(data, "|\r\n");
			int idx = 0;
			while (st.hasMoreTokens()) {
				tokens[idx++] = st.nextToken();
			}

			if (widget.getName().equals(tokens[0])
					&& (tokens[0].equals("temp") || tokens[0].equals("light") || tokens[0]
							.equals("pot"))) {

				if (tokens[TEMP_ALARM_INDEX] != null) {
					// The alarm is set
					Icon icon = ((JLabel) widget).getIcon();
					// An ImageIcon built from a URL takes the URL text as its description, so the
					// images set by setLedColor keep passing this test.
					if (icon != null
							&& ((ImageIcon) icon).getDescription().indexOf("led") != -1) {
						this.setLedColor(((JLabel) widget), Color.RED);
					}
				} else {
					// No alarm, set the color to green
					Icon icon = ((JLabel) widget).getIcon();
					if (icon != null
							&& ((ImageIcon) icon).getDescription().indexOf("led") != -1) {
						this.setLedColor(((JLabel) widget), Color.GREEN);
					}
				}
			} else {
				return this.getNextHandler().update(request);
			}
		} else {
			return this.getNextHandler().update(request);
		}

		return true;
	}

	/*
	 * This method sets the alarm LED image to red, green or grey.
	 */
	private void setLedColor(JLabel led, Color c) {
		URL url = null;
		if (c.equals(Color.GREEN)) {
			url = this.getClass().getResource(this.passImgPath);
		} else if (c.equals(Color.RED)) {
			url = this.getClass().getResource(this.failImgPath);
		} else {
			url = this.getClass().getResource(this.offImgPath);
		}

		// load the image
		ImageIcon img = new ImageIcon(url);
		led.setIcon(img);
	}
}
