package com.calrotec.util;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * An error of a utility action, shown to the user as soon as it is made.
 */
public class UtilException extends Exception {
	private static final long serialVersionUID = 1L;

	public UtilException(Exception cause, Component parent) {
		super(cause);
		JOptionPane.showMessageDialog(parent, cause.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	}
}
