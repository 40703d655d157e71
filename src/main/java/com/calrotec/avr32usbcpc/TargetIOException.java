/*
 * Checked error for failures while talking to the target, carrying only a message.
 */
package com.calrotec.avr32usbcpc;

public class TargetIOException extends Exception
{
	private static final long serialVersionUID = 1L;

	public TargetIOException(String mssg)
	{
		super(mssg);
	}
}
