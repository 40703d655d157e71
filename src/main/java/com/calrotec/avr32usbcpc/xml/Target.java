package com.calrotec.avr32usbcpc.xml;

public class Target {

	private String type;
	private int vid = 0;
	private int pid = 0;
	private int pollMilliSeconds = 0;

	public int getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = str2int(pid);
	}

	public int getPoll() {
		return pollMilliSeconds;
	}

	public void setPoll(String poll) {
		// Unlike vid and pid, poll is read as plain decimal only; a hex prefix or surrounding
		// whitespace throws NumberFormatException.
		this.pollMilliSeconds = Integer.parseInt(poll);
	}

	public int getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = str2int(vid);
	}

	/**
	 * Parses a hexadecimal value ("0x" or "x" prefix) or a decimal value
	 */
	private int str2int(String str) {
		int n = 0;
		String s = null;
		// Either prefix, in any case, selects base 16 and only the text after the first 'x' or 'X'
		// is parsed, e.g. "0x1F" gives 31; anything else is read as decimal.
		if (str.toLowerCase().startsWith("0x") || str.toLowerCase().startsWith("x")) {
			s = str.substring(str.toLowerCase().indexOf("x") + 1);
			n = Integer.parseInt(s, 16);
		} 
		else n = Integer.parseInt(str, 10);
		return n;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}



}
