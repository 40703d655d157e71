package com.calrotec.avr32usbcpc.gui.chain;

import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * This Class is an implementation of the text field update.
 * It will take effect on all JTextFields in the GUI
 * 
 * 
 */
public class TextFieldUpdate extends WidgetUpdateHandler {

	@Override
	public boolean update(UpdateRequest request) {
		String data = request.getData();
		JComponent widget = request.getWidget();
		
		if ( widget instanceof JTextField ) {
			if ( data == null || data.length() < 1 )
				return true;
			
			String[] tokens = new String[3]; // 3 tokens wil be available
			
			// Unlike the other handlers, '=' is also a delimiter here.
			StringTokenizer st = new StringTokenizer(data, "=|\r\n");
			int idx = 0;
			while ( st.hasMoreTokens() ) {
				tokens[idx++] = st.nextToken();
			}
			
			// In case there are values for two colors
			String green = null;
			String red = null;
			// A comma means two values, green first and then red. Each goes to the field with the
			// matching prefix that ends in "green" or "red".
			if ( tokens[2].indexOf(",") != -1 ) {
				StringTokenizer st2 = new StringTokenizer(tokens[2], ",");
				
				green = st2.nextToken();
				red = st2.nextToken();
				
				if ( widget.getName().startsWith(tokens[0]) && widget.getName().endsWith("green") )
					((JTextField)widget).setText(green);
				
				if ( widget.getName().startsWith(tokens[0]) && widget.getName().endsWith("red") )
					((JTextField)widget).setText(red);
			} else {
				((JTextField)widget).setText(tokens[2]);
			}
		} else {
			// This handler ends the chain: anything that is not a text field returns false.
			return false;
		}

		return true;
	}

}
