/*
 * Abstracts a link to the target: open it by USB vendor and product id or by port name and baud
 * rate, then write command strings, read replies and close it.
 */
package com.calrotec.avr32usbcpc;

public interface Connectable {
	public void open(int vid, int pid) throws TargetIOException;
	
	public void open(String port, int brate) throws TargetIOException;
		
	public boolean isPresent(int vid, int pid);
	
	public boolean isPresent();

	public int write(String cmd) throws TargetIOException;
		
	public String read() throws TargetIOException;
	
	public void close() throws TargetIOException;
}
