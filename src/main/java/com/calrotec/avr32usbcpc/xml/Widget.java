/*
 * Holds the settings of one widget as read from a target description: its text and font, a number
 * and a size, the get and set command strings, and a listener name. Fields start as null, false or
 * zero until a setter fills them. Two widgets are equal, and hash alike, when their name and get
 * command match, so a hash-based collection keeps one entry per such pair, whatever the other
 * fields hold.
 */
package com.calrotec.avr32usbcpc.xml;

import java.util.Objects;

/**
 * One widget of a target description.
 */
public class Widget {

	private String name;
	private String type;
	private String text;
	private boolean bold = false;
	private int fontSize = 0;
	private int number = 0;
	private int size = 0;
	private String getCmd;
	private String setCmd;
	private String listener;
	private String toolTip;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isBold() {
		return bold;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getGetCmd() {
		return getCmd;
	}

	public void setGetCmd(String getCmd) {
		this.getCmd = getCmd;
	}

	public String getSetCmd() {
		return setCmd;
	}

	public void setSetCmd(String setCmd) {
		this.setCmd = setCmd;
	}

	public String getListener() {
		return listener;
	}

	public void setListener(String listener) {
		this.listener = listener;
	}

	/**
	 * Equal over the name and the get command, the fields that ControlPanel looks up.
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof Widget)) {
			return false;
		}
		Widget widget = (Widget) other;
		// Objects.equals treats two nulls as equal, so two widgets that have neither a name nor a
		// get command are equal to each other.
		return Objects.equals(name, widget.name) && Objects.equals(getCmd, widget.getCmd);
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares; changing either of them after the
		// widget is put in a hash set leaves it under its old hash.
		return Objects.hash(name, getCmd);
	}

	/**
	 * Descriptions carry no tool tip, so this stays null.
	 */
	public String getToolTip() {
		return toolTip;
	}
}
