/*
 * Sets a checkbox's selection from an update line whose third '|'-separated token is "on" or
 * anything else.
 */
package com.calrotec.avr32usbcpc.gui.chain;

import java.util.StringTokenizer;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * This class is implementation of the checkbox update.
 *
 */
public class CheckBoxUpdate extends WidgetUpdateHandler {

	@Override
	public boolean update(UpdateRequest request) {
		String data = request.getData();
		JComponent widget = request.getWidget();
		
		if ( widget instanceof JCheckBox ) {
			if ( data == null || data.length() < 1 )
				return true;
			
			String[] tokens = new String[3]; // 3 tokens will be available
			StringTokenizer st = new StringTokenizer(data, "|\r\n");
			int idx = 0;
			while ( st.hasMoreTokens() ) {
				tokens[idx++] = st.nextToken();
			}
			
			// Every checkbox request ends here with true: data whose first token does not prefix
			// the box's name leaves it unchanged and is not forwarded.
			if ( widget.getName().startsWith(tokens[0])) {
				((JCheckBox)widget).setSelected(tokens[2].equals("on"));
			} 
		} else {
			return this.getNextHandler().update(request);
		}
		
		return true;
	}

}
