/*
 * Stands in for a real target so the program can run without hardware, answering each command with
 * a canned reply. The order of calls is write then read: write stores the command and empties the
 * inherited reply buffer, and read appends one reply picked by that command. Sensor replies come
 * from per-sensor counters that advance on every matching read, so repeated reads walk through a
 * fixed list of values. open and close do nothing, isPresent always reports a target, and
 * getTargetIO hands out one shared instance.
 */
package com.calrotec.avr32usbcpc;

/**
 * This class simulates the communication with a target. It keeps the basic methods to communicate
 * with a target and mimic the potentiometer, temperature, simple in, simple out sensors in a cyclic
 * fashion.
 * 
 */
public class TargetIOSimul extends TargetIO {

	/**
	 * Holds the command from the latest write, which read uses to pick its reply; it stays null
	 * until the first write, so calling read before any write makes command.equals throw
	 * NullPointerException.
	 */
	protected String command = null;
	
	// private constructor, insures singleton can only be created via
	// getTargetIO method.
	private TargetIOSimul(String connectionType) {
		// The connection type goes to TargetIO unchanged; nothing in this class reads it again.
		super(connectionType);
	}

	private TargetIOSimul(String connectionType, int vid, int pid)
	{
		super(connectionType);
		// vid and pid are ignored and the inherited connector is cleared, because replies are
		// built here rather than sent to a device.
		connector = null;
	}

	/**
	 * Get reference to single instance of the target io class. This method is responsible for the
	 * creation a unique class reference.
	 * 
	 */
	public static TargetIO getTargetIO(String connectionType) {
		// The instance is built only when the shared targetIO is still null. Later calls ignore
		// their argument and return the existing instance, whatever class created it.
		if (null == targetIO) {
			targetIO = new TargetIOSimul(connectionType);
		}
		return targetIO;
	}

	/**
	 * Get reference to single instance of the target io class. This method is responsible for the
	 * creation a unique class reference.
	 * 
	 */
	public static TargetIO getTargetIO(String connectionType, int vid, int pid) {
		// Same lazy creation as the one-argument version. If targetIO already exists, vid and pid
		// are dropped.
		if (null == targetIO) {
			targetIO = new TargetIOSimul(connectionType, vid, pid);
		}
		return targetIO;
	}

	/**
	 * Nothing to open, since no device is used.
	 */
	public void open(int vid, int pid) {
	}

	public void close() {
	}

	public void write(String cmd) {
		// Clearing the buffer here makes the next read return only the reply to this command.
		// Without a write in between, a second read appends another reply after the first and
		// advances that sensor's counter again.
		if (targetReply.length() > 0) {
			targetReply.delete(0, targetReply.length());
		}

		command = cmd;
		System.out.println("TargetIO >> " + cmd);
	}

	/**
	 * eor is not used, because each canned reply already ends in "\r\n".
	 */
	public String read(String eor) {
		targetReply.append(buildTestValue());
		System.out.println("TargetIO << " + targetReply.toString());

		// The reply is returned only if the inherited checkPass accepts it; otherwise the caller
		// gets null.
		if (checkPass(targetReply)) {
			return targetReply.toString();
		}
		else
			return null;
	}

	public boolean isPresent() {
		return true;
	}

	// ================================
	// PRIVATE METHODS
	// ================================
	
	private String buildTestValue () {
		// Stays null when no branch matches the command.
		String testValue = null;
		// Each sensor has its own counter. For temp, light, pot, the buttons and joystick the
		// modulus equals the number of cases in the builder, so replies cycle: temp steps
		// -20C..130C and wraps after 16 reads.
		if (command.equals("get_sensor_value sensor=temp")) {
			testValue = buildTempValue (tempTestIdx++ % 16);
		}
		else if (command.equals("get_sensor_value sensor=light")) {
			testValue = buildLightValue (lightTestIdx++ % 11);
		}
		else if (command.equals("get_sensor_value sensor=pot")) {
			testValue = buildPotValue (potTestIdx++ % 11);
		}
		else if (command.equals("get_sensor_value sensor=pb1")) {
			// pb1, pb2 and pb3 share buttonTestIdx, so the state depends on the read order across
			// all three buttons. For example, starting from 0, reading pb1 gives PRESS, and then
			// reading pb2 gives RELEASE.
			testValue = buildButton1Value (buttonTestIdx++ % 2);
		}
		else if (command.equals("get_sensor_value sensor=pb2")) {
			testValue = buildButton2Value (buttonTestIdx++ % 2);
		}
		else if (command.equals("get_sensor_value sensor=pb3")) {
			testValue = buildButton3Value (buttonTestIdx++ % 2);
		}
		else if (command.equals("get_sensor_value sensor=js")) {
			testValue = buildJoystickValue (joystickTestIdx++ % 12);
		}
		else if (command.equals("get_sensor_value sensor=accx")) {
			testValue = buildAcceleroXValue (acceleroXIdx++ % 2);
		}
		else if (command.equals("get_sensor_value sensor=accy")) {
			testValue = buildAcceleroYValue (acceleroYIdx++ % 3);
		}
		else if (command.startsWith("set_actuator_value actuator=lcd")) {
			testValue = "Ok\r\n";
		}
		else if (command.startsWith("set_actuator_value actuator=led")) {
			testValue = "Ok\r\n";
		}
		else if (command.equals("get_actuator_value actuator=lcd")) {
			// lcdTestIdx advances on each read, but buildLcdValue ignores its index, so the LCD
			// reply never changes.
			testValue = buildLcdValue (lcdTestIdx++ % 2);
		}
		else if (command.equals("get_actuator_value actuator=ledm1")) {
			// The LED replies are fixed strings with no counter, so every read of the same LED
			// gives the same state.
			testValue = "ledm1|02/13/07 00:00:29|on\r\n";
		}
		else if (command.equals("get_actuator_value actuator=ledm2")) {
			testValue = "ledm2|02/13/07 00:00:29|off\r\n";
		}		
		else if (command.equals("get_actuator_value actuator=ledm3")) {
			testValue = "ledm3|02/13/07 00:00:29|on\r\n";
		}
		else if (command.equals("get_actuator_value actuator=ledm4")) {
			testValue = "ledm4|02/13/07 00:00:29|off\r\n";
		}
		else if (command.equals("get_actuator_value actuator=ledb1")) {
			testValue = "ledb1|02/13/07 00:00:29|101,102\r\n";
		}
		else if (command.equals("get_actuator_value actuator=ledb2")) {
			testValue = "ledb2|02/13/07 00:00:29|103,104\r\n";
		}
		return testValue;
	}
	
	/**
	 * Returns the same text for every idx.
	 */
	private String buildLcdValue (int idx) {
		return ("lcd|02/13/07 00:00:29|Enter your text\r\n");
	}
	
	/**
	 * Replies are '|'-separated: sensor name, timestamp, value, and an optional min or max flag.
	 * Here 0–20% carries "min" and 70–100% carries "max". An idx outside 0..10 returns null, but
	 * the caller passes potTestIdx % 11. For example, a counter of 13 gives 13 % 11 = 2, which
	 * returns "20%|min".
	 */
	private String buildPotValue (int idx) {
		String value = null;

		switch (idx) {
			case 0:
				value = "pot|02/13/07 00:00:29|0%|min\r\n";
				break;
			case 1:
				value = "pot|02/13/07 00:00:29|10%|min\r\n";
				break;
			case 2:
				value = "pot|02/13/07 00:00:29|20%|min\r\n";
				break;
			case 3:
				value = "pot|02/13/07 00:00:29|30%\r\n";
				break;
			case 4:
				value = "pot|02/13/07 00:00:29|40%\r\n";
				break;
			case 5:
				value = "pot|02/13/07 00:00:29|50%\r\n";
				break;
			case 6:
				value = "pot|02/13/07 00:00:29|60%\r\n";
				break;
			case 7:
				value = "pot|02/13/07 00:00:29|70%|max\r\n";
				break;
			case 8:
				value = "pot|02/13/07 00:00:29|80%|max\r\n";
				break;
			case 9:
				value = "pot|02/13/07 00:00:29|90%|max\r\n";
				break;
			case 10:
				value = "pot|02/13/07 00:00:29|100%|max\r\n";
		}
		return value;
	}
	
	/**
	 * Same layout and flag bands as the pot replies. idx k gives k*10 percent, so idx 4 returns
	 * "40%" with no flag.
	 */
	private String buildLightValue (int idx) {
		String value = null;

		switch (idx) {
			case 0:
				value = "light|02/13/07 00:00:29|0%|min\r\n";
				break;
			case 1:
				value = "light|02/13/07 00:00:29|10%|min\r\n";
				break;
			case 2:
				value = "light|02/13/07 00:00:29|20%|min\r\n";
				break;
			case 3:
				value = "light|02/13/07 00:00:29|30%\r\n";
				break;
			case 4:
				value = "light|02/13/07 00:00:29|40%\r\n";
				break;
			case 5:
				value = "light|02/13/07 00:00:29|50%\r\n";
				break;
			case 6:
				value = "light|02/13/07 00:00:29|60%\r\n";
				break;
			case 7:
				value = "light|02/13/07 00:00:29|70%|max\r\n";
				break;
			case 8:
				value = "light|02/13/07 00:00:29|80%|max\r\n";
				break;
			case 9:
				value = "light|02/13/07 00:00:29|90%|max\r\n";
				break;
			case 10:
				value = "light|02/13/07 00:00:29|100%|max\r\n";
		}
		return value;
	}
	
	/**
	 * idx k gives k*10-20 degrees C. For example, idx 7 returns 50C. Values from -20C to 0C are
	 * flagged "min" and values from 80C to 130C are flagged "max". An idx outside 0..15 returns
	 * null.
	 */
	private String buildTempValue (int idx) {
		String value = null;

		switch (idx) {
			case 0:
				value = "temp|02/13/07 00:00:29|-20C|min\r\n";
				break;
			case 1:
				value = "temp|02/13/07 00:00:29|-10C|min\r\n";
				break;
			case 2:
				value = "temp|02/13/07 00:00:29|0C|min\r\n";
				break;
			case 3:
				value = "temp|02/13/07 00:00:29|10C\r\n";
				break;
			case 4:
				value = "temp|02/13/07 00:00:29|20C\r\n";
				break;
			case 5:
				value = "temp|02/13/07 00:00:29|30C\r\n";
				break;
			case 6:
				value = "temp|02/13/07 00:00:29|40C\r\n";
				break;
			case 7:
				value = "temp|02/13/07 00:00:29|50C\r\n";
				break;
			case 8:
				value = "temp|02/13/07 00:00:29|60C\r\n";
				break;
			case 9:
				value = "temp|02/13/07 00:00:29|70C\r\n";
				break;
			case 10:
				value = "temp|02/13/07 00:00:29|80C|max\r\n";
				break;
			case 11:
				value = "temp|02/13/07 00:00:29|90C|max\r\n";
				break;
			case 12:
				value = "temp|02/13/07 00:00:29|100C|max\r\n";
				break;
			case 13:
				value = "temp|02/13/07 00:00:29|110C|max\r\n";
				break;
			case 14:
				value = "temp|02/13/07 00:00:29|120C|max\r\n";
				break;
			case 15:
				value = "temp|02/13/07 00:00:29|130C|max\r\n";
				break;
		}
		return value;
	}

	/**
	 * idx 0 returns PRESS, idx 1 returns RELEASE, and any other idx returns null. The same mapping
	 * holds for pb2 and pb3 below.
	 */
	private String buildButton1Value (int idx) {
		String value = null;

		switch (idx) {
			case 0:
				value = "pb1|02/13/07 00:00:29|PRESS\r\n";
				break;
			case 1:
				value = "pb1|02/13/07 00:00:29|RELEASE\r\n";
				break;
		}
		return value;
	}

	private String buildButton2Value (int idx) {
		String value = null;

		switch (idx) {
			case 0:
				value = "pb2|02/13/07 00:00:29|PRESS\r\n";
				break;
			case 1:
				value = "pb2|02/13/07 00:00:29|RELEASE\r\n";
				break;
		}
		return value;
	}

	private String buildButton3Value (int idx) {
		String value = null;

		switch (idx) {
			case 0:
				value = "pb3|02/13/07 00:00:29|PRESS\r\n";
				break;
			case 1:
				value = "pb3|02/13/07 00:00:29|RELEASE\r\n";
				break;
		}
		return value;
	}

	/**
	 * Directions are '/'-joined and may end with PRESS. Some combinations repeat within the cycle,
	 * for example UP/RIGHT at idx 1 and idx 7.
	 */
	private String buildJoystickValue (int idx) {
		String value = null;
		switch (idx) {
			case 0:
				value = "js|02/13/07 00:00:29|UP\r\n";
				break;
			case 1:
				value = "js|02/13/07 00:00:29|UP/RIGHT\r\n";
				break;
			case 2:
				value = "js|02/13/07 00:00:29|DOWN\r\n";
				break;
			case 3:
				value = "js|02/13/07 00:00:29|DOWN/LEFT\r\n";
				break;
			case 4:
				value = "js|02/13/07 00:00:29|RIGHT/PRESS\r\n";
				break;
			case 5:
				value = "js|02/13/07 00:00:29|DOWN/RIGHT\r\n";
				break;
			case 6:
				value = "js|02/13/07 00:00:29|UP/LEFT\r\n";
				break;
			case 7:
				value = "js|02/13/07 00:00:29|UP/RIGHT\r\n";
				break;
			case 8:
				value = "js|02/13/07 00:00:29|DOWN/LEFT\r\n";
				break;
			case 9:
				value = "js|02/13/07 00:00:29|DOWN/RIGHT/PRESS\r\n";
				break;
			case 10:
				value = "js|02/13/07 00:00:29|DOWN/LEFT/PRESS\r\n";
				break;
			case 11:
				value = "js|02/13/07 00:00:29|DOWN/RIGHT\r\n";
				break;
		}
		return value;
	}

	/**
	 * The reading is a zero-padded three-digit number after the timestamp. An idx not listed
	 * returns null.
	 */
	private String buildAcceleroXValue (int idx) {
		String value = null;
		switch (idx) {
			case 0:
				value = "accx|02/13/07 00:00:29|020\r\n";
				break;
			case 1:
				value = "accx|02/13/07 00:00:29|080\r\n";
				break;
			case 2:
				value = "accx|02/13/07 00:00:29|175\r\n";
				break;
			case 3:
				value = "accx|02/13/07 00:00:29|156\r\n";
				break;
		}
		return value;
	}

	private String buildAcceleroYValue (int idx) {
		String value = null;
		switch (idx) {
			case 0:
				value = "accy|02/13/07 00:00:29|060\r\n";
				break;
			case 1:
				value = "accy|02/13/07 00:00:29|113\r\n";
				break;
			case 2:
				value = "accy|02/13/07 00:00:29|005\r\n";
				break;
			case 3:
				value = "accy|02/13/07 00:00:29|082\r\n";
				break;
		}
		return value;
	}

	// ================================
	// PRIVATE DATA
	// ================================
	private int tempTestIdx = 0;
	/**
	 * Each counter starts at 0, is only ever incremented and is never reset. Because the instance
	 * is a singleton, a sensor's position in its cycle carries over from one write/read pair to
	 * the next.
	 */
	private int lightTestIdx = 0;
	private int potTestIdx = 0;
	private int buttonTestIdx = 0;
	private int joystickTestIdx = 0;
	private int acceleroXIdx = 0;
	private int acceleroYIdx = 0;
	private int lcdTestIdx = 0;

}
