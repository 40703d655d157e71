/*
 * Each constant carries a marker string returned by value(); TAB_MARK's marker ends with '|'.
 */
package com.calrotec.avr32usbcpc;

public enum XmlTag {
	TARGET_MARK ("target"),
	TAB_MARK ("tab|"),
	ENDTAB_MARK ("endtab"),
	LAYOUT_MARK ("layout"),
	WIDGET_MARK ("widget"),
	DONE_MARK ("done");

	private String markValue;

	public String value () {
		return markValue;
	}

	XmlTag (String value) {
		markValue = value;
	}

}
