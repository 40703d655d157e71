package com.calrotec.avr32usbcpc.xml;

/**
 * Grid of a widget group: its rows and columns.
 */
public class Layout {

	private int rows = 0;
	private int cols = 0;

	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public int getCols() {
		return cols;
	}

	public void setCols(int cols) {
		this.cols = cols;
	}
}
