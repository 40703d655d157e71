/*
 * Shows the joystick state on the label named "joystick" (any case) by swapping its icon for the
 * classpath image that matches the third '|'-separated token of a line starting with "js". The
 * constructor fills a map from state keywords to image paths, and update looks the keyword up
 * there. Other labels, other widgets and other data go to the next handler.
 */
package com.calrotec.avr32usbcpc.gui.chain;

import java.net.URL;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * This Class holds the code for the Joystick update.
 * The code updates the GUI JLabel with the corresponding joystick image.
 * 
 */
public class JoystickUpdate extends WidgetUpdateHandler {
	/**
	 * Images come in two sets, released (js_r) and pressed (js_p), each with a centre image and
	 * eight directions suffixed by compass point: e, n, ne, nw, s, se, sw, w.
	 */
	public static final String JS_RELEASE = "/images/js_r.gif";
	private static final String JS_RELEASE_RIGHT = "/images/js_r_e.gif";
	private static final String JS_RELEASE_UP = "/images/js_r_n.gif";
	private static final String JS_RELEASE_UPRIGHT = "/images/js_r_ne.gif";
	private static final String JS_RELEASE_UPLEFT = "/images/js_r_nw.gif";
	private static final String JS_RELEASE_DOWN = "/images/js_r_s.gif";
	private static final String JS_RELEASE_DOWNRIGHT = "/images/js_r_se.gif";
	private static final String JS_RELEASE_DOWNLEFT = "/images/js_r_sw.gif";
	private static final String JS_RELEASE_LEFT = "/images/js_r_w.gif";
	private static final String JS_PRESS = "/images/js_p.gif";
	private static final String JS_PRESS_RIGHT = "/images/js_p_e.gif";
	private static final String JS_PRESS_UP = "/images/js_p_n.gif";
	private static final String JS_PRESS_UPRIGHT = "/images/js_p_ne.gif";
	private static final String JS_PRESS_UPLEFT = "/images/js_p_nw.gif";
	private static final String JS_PRESS_DOWN = "/images/js_p_s.gif";
	private static final String JS_PRESS_DOWNRIGHT = "/images/js_p_se.gif";
	private static final String JS_PRESS_DOWNLEFT = "/images/js_p_sw.gif";
	private static final String JS_PRESS_LEFT = "/images/js_p_w.gif";
	
	private HashMap<String, String> joystickImages = new HashMap<String, String>();
	
	/**
	 * Keys are exact, case-sensitive strings: directions are joined with '/', vertical first, and
	 * a pressed state appends "/PRESS", e.g. "UP/LEFT/PRESS" maps to js_p_nw.gif, while "RELEASE"
	 * and "PRESS" alone give the centre images.
	 */
	public JoystickUpdate() {
		this.joystickImages.put("RELEASE", JoystickUpdate.JS_RELEASE);
		this.joystickImages.put("RIGHT", JoystickUpdate.JS_RELEASE_RIGHT);
		this.joystickImages.put("UP", JoystickUpdate.JS_RELEASE_UP);
		this.joystickImages.put("UP/RIGHT", JoystickUpdate.JS_RELEASE_UPRIGHT);
		this.joystickImages.put("UP/LEFT", JoystickUpdate.JS_RELEASE_UPLEFT);
		this.joystickImages.put("DOWN", JoystickUpdate.JS_RELEASE_DOWN);
		this.joystickImages.put("DOWN/RIGHT", JoystickUpdate.JS_RELEASE_DOWNRIGHT);
		this.joystickImages.put("DOWN/LEFT", JoystickUpdate.JS_RELEASE_DOWNLEFT);
		this.joystickImages.put("LEFT", JoystickUpdate.JS_RELEASE_LEFT);
		this.joystickImages.put("PRESS", JoystickUpdate.JS_PRESS);
		this.joystickImages.put("RIGHT/PRESS", JoystickUpdate.JS_PRESS_RIGHT);
		this.joystickImages.put("UP/PRESS", JoystickUpdate.JS_PRESS_UP);
		this.joystickImages.put("UP/RIGHT/PRESS", JoystickUpdate.JS_PRESS_UPRIGHT);
		this.joystickImages.put("UP/LEFT/PRESS", JoystickUpdate.JS_PRESS_UPLEFT);
		this.joystickImages.put("DOWN/PRESS", JoystickUpdate.JS_PRESS_DOWN);
		this.joystickImages.put("DOWN/RIGHT/PRESS", JoystickUpdate.JS_PRESS_DOWNRIGHT);
		this.joystickImages.put("DOWN/LEFT/PRESS", JoystickUpdate.JS_PRESS_DOWNLEFT);
		this.joystickImages.put("LEFT/PRESS", JoystickUpdate.JS_PRESS_LEFT);
	}
	
	@Override
	public boolean update(UpdateRequest request) {
		String data = request.getData();
		JComponent widget = request.getWidget();
		
		if ( widget instanceof JLabel 
				&& widget.getName().equalsIgnoreCase("joystick")) {
			if ( data == null || data.length() < 1 )
				return true;
			
			// Only the prefix "js" is checked here, not the label's name; the name test above
			// already limits this branch to the joystick label.
			if ( data.startsWith("js") ) {
				String[] tokens = new String[3];
				StringTokenizer st = new StringTokenizer(data, "|\r\n");
				int idx = 0;
				while ( st.hasMoreTokens() ) {
					tokens[idx++] = st.nextToken();
				}
				
				// The looked-up path starts with '/', so getResource resolves it from the
				// classpath root rather than from this class's package.
				URL url = this.getClass().getResource(this.joystickImages.get(tokens[2]));
				ImageIcon img = new ImageIcon(url);
				((JLabel)widget).setIcon(img);
			} else {
				return this.getNextHandler().update(request);
			}
		} else {
			return this.getNextHandler().update(request);
		}
			
		return true;
	}

}
