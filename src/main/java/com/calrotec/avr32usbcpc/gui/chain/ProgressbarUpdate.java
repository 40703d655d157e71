/*
 * Sets a named progress bar from an update line and recolours it by position. The third
 * '|'-separated token, minus its last character, becomes both the bar's value and its displayed
 * string. The bar's own clamped value then picks a segment of the temp, light or pot colour table,
 * chosen by the bar's name prefix, and that hex colour becomes the foreground.
 */
package com.calrotec.avr32usbcpc.gui.chain;

import java.awt.Color;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JProgressBar;

/**
 * This class is an implementation of the progress bar update..
 * 
 *
 */
public class ProgressbarUpdate extends WidgetUpdateHandler {
	/**
	 * Colour tables are indexed from the bar minimum upward; this one has 33 entries running from
	 * blue through cyan and green to red, and the light and pot tables have 35 each.
	 */
	public static final String[] TEMP_BARGRAPH = new String[] { "#0000ff",
		  "#0020ff", "#0040ff", "#0060ff", "#0080ff", "#00a0ff", "#00c0ff",
		  "#00e0ff", "#00ffff", "#00ffe0", "#00ffc0", "#00ffa0", "#00ff80",
		  "#00ff60", "#00ff40", "#00ff20", "#00ff00", "#20ff00", "#40ff00",
		  "#60ff00", "#80ff00", "#a0ff00", "#c0ff00", "#e0ff00", "#ffff00",
		  "#ffe000", "#ffc000", "#ffa000", "#ff8000", "#ff6000", "#ff4000",
		  "#ff2000", "#ff0000" };
	
	public static final String[] LIGHT_BARGRAPH = new String[] { "#090900",
		    "#151500", "#202000", "#2F2F00", "#404000", "#4A4A00", "#5B5B00",
		    "#6C6C00", "#7D7D00", "#888800", "#979700", "#A4A400", "#B3B300",
		    "#C4C400", "#D5D500", "#E6E600", "#F4F400", "#FFFF06", "#FFFF17",
		    "#FFFF28", "#FFFF37", "#FFFF48", "#FFFF53", "#FFFF64", "#FFFF75",
		    "#FFFF84", "#FFFF95", "#FFFF9F", "#FFFFAA", "#FFFFB7", "#FFFFC6",
		    "#FFFFD7", "#FFFFE8", "#FFFFF2", "#FFFFFF" };
	
	public static final String[] POT_BARGRAPH = new String[] { "#090009",
		    "#150015", "#200020", "#2F002F", "#400040", "#4A004A", "#5B005B",
		    "#6C006C", "#7D007D", "#880088", "#970097", "#A400A4", "#B300B3",
		    "#C400C4", "#D500D5", "#E600E6", "#F400F4", "#FF06FF", "#FF17FF",
		    "#FF28FF", "#FF37FF", "#FF48FF", "#FF53FF", "#FF64FF", "#FF75FF",
		    "#FF84FF", "#FF95FF", "#FF9FFF", "#FFAAFF", "#FFB7FF", "#FFC6FF",
		    "#FFD7FF", "#FFE8FF", "#FFF2FF", "#FFFFFF" };
	
	
	@Override
	public boolean update(UpdateRequest request) {
		String data = request.getData();
		JComponent widget = request.getWidget();

		if (widget instanceof JProgressBar) {
			if (data == null || data.length() < 1) {
				return true;
			}

			if (data.startsWith(widget.getName())) {
				String[] tokens = new String[4]; // 4 tokens available
				// Parse the data provided
				StringTokenizer st = new StringTokenizer(data, "|\r\n");
				int idx = 0;
				while (st.hasMoreTokens()) {
					tokens[idx++] = st.nextToken();
				}

				// The value without its trailing unit character
				String value = tokens[2].substring(0,tokens[2].length() - 1);
				// E.g. a third token "120x" leaves "120" to be parsed here.
				int nValue = Integer.parseInt(value);
				int nMin = ((JProgressBar) widget).getMinimum();
				int nMax = ((JProgressBar) widget).getMaximum();
				((JProgressBar) widget).setValue(nValue);	
				((JProgressBar) widget).setString(value);	
				// The colour follows the bar, which holds a value outside minimum..maximum at the
				// nearer end.
				nValue = ((JProgressBar) widget).getValue();
				
				int seg = 0;
				// A bar whose name has none of the three prefixes keeps color 0 and is drawn
				// black.
				int color = 0;
				if (widget.getName().startsWith("temp")) {
					// The segment width is (max - min) / length + 1, which is never zero and keeps
					// seg below the table length for any value in range; e.g. min 0, max 100 and
					// 33 entries give width 4, so 100 maps to segment 25, "#ffe000", and 0 maps to
					// segment 0.
					seg = (nValue - nMin) / (((nMax - nMin) / ProgressbarUpdate.TEMP_BARGRAPH.length) + 1);
					color = Integer.parseInt(ProgressbarUpdate.TEMP_BARGRAPH[seg].substring(1), 16);					
				} else if (widget.getName().startsWith("light")) {
					seg = (nValue - nMin) / (((nMax - nMin) / ProgressbarUpdate.LIGHT_BARGRAPH.length) + 1);
					color = Integer.parseInt(ProgressbarUpdate.LIGHT_BARGRAPH[seg].substring(1), 16);	
				} else if (widget.getName().startsWith("pot")) {
					seg = (nValue - nMin) / (((nMax - nMin) / ProgressbarUpdate.POT_BARGRAPH.length) + 1);
					color = Integer.parseInt(ProgressbarUpdate.POT_BARGRAPH[seg].substring(1), 16);	
				}
				
				((JProgressBar)widget).setForeground(new Color(color));
			} else {
				return this.getNextHandler().update(request);
			}
		} else {
			return this.getNextHandler().update(request);
		}
			
		return true;
	}

}
