/*
 * Builds a connector for a type name and keeps the last one built in a static field, so the
 * one-argument lookup hands back that same shared instance.
 */
package com.calrotec.avr32usbcpc;

public class ConnectableFactory
{
	private static Connectable connectable = null;
	
	public static Connectable getConnectable(String name, int vid, int pid)
	{
		// Only "USB_CUSTOM", in any letter case, builds a new connector; any other name returns
		// the one kept from before, or null if none was built.
		if (name.toUpperCase().equals("USB_CUSTOM"))
		{
			connectable = new UsbCustomConnector(vid, pid);
		}
		return (connectable);
	}
	
	public static Connectable getConnectable(String name)
	{
		return (connectable);
	}
}
